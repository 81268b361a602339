/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.telbevik.meijia.partner.download;

class DownloadPlaceholder {
}
