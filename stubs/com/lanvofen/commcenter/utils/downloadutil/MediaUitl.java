// Stand-in for the maker's common library MediaUitl: the file name a download URL names.
package com.lanvofen.commcenter.utils.downloadutil;

public final class MediaUitl {
    private MediaUitl() {
    }

    /**
     * The last path segment of the URL, without query or fragment ("http://h/a/fw.bin?v=2" gives
     * "fw.bin"); a URL ending in "/" gives a name made from the whole URL.
     */
    public static String getFileName(String url) {
        String path = url;
        int cut = path.indexOf('#');
        if (cut >= 0) {
            path = path.substring(0, cut);
        }
        cut = path.indexOf('?');
        if (cut >= 0) {
            path = path.substring(0, cut);
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        return name.isEmpty() ? Integer.toHexString(url.hashCode()) : name;
    }
}
