/*
 * Runnable posted after a banner's timeout; running it starts that banner's closing animation
 * through onClose.
 */
package com.dorbevex.android.view;

class BannerCloseRunnable implements Runnable {

    final BannerView banner;

    BannerCloseRunnable(BannerView bannerView, BannerView banner) {
        this.banner = banner;
    }

    @Override
    public void run() {
        this.banner.onClose();
    }
}
