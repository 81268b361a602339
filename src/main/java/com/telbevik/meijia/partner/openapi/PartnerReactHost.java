/*
 * React Native host for the partner screens. It lists the autolinked packages plus the app's own
 * package, starts from the index module and asks BundleLoader which bundle file to load.
 */
package com.telbevik.meijia.partner.openapi;

import android.app.Application;

import com.facebook.react.PackageList;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.telbevik.meijia.partner.bundle.BundleLoader;
import com.telbevik.meijia.partner.rn.AppReactPackage;

import java.util.List;

class PartnerReactHost extends ReactNativeHost {
    final PartnerDelegateImpl outer;
    final Application application;

    PartnerReactHost(PartnerDelegateImpl outer, Application application, Application context) {
        super(application);
        this.outer = outer;
        this.application = context;
    }

    @Override
    protected List<ReactPackage> getPackages() {
        // PackageList supplies the autolinked packages; AppReactPackage is appended after them so
        // the app's own native modules are registered too.
        List<ReactPackage> packages = new PackageList(this).getPackages();
        packages.add(new AppReactPackage());
        return packages;
    }

    @Override
    protected String getJSMainModuleName() {
        return "index";
    }

    @Override
    protected String getJSBundleFile() {
        // With developer support off, React Native loads the bundle path chosen here.
        return BundleLoader.findValidBundle(application, getBundleAssetName());
    }

    @Override
    public boolean getUseDeveloperSupport() {
        // false keeps React Native from using the development server.
        return false;
    }
}
