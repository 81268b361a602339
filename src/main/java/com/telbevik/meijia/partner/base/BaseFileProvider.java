/*
 * Adds nothing to the AndroidX FileProvider; it only gives the app its own provider class.
 */
package com.telbevik.meijia.partner.base;

import androidx.core.content.FileProvider;

public class BaseFileProvider extends FileProvider {

}
