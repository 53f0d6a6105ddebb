package unnamed;

/**
 * A file that the ad network downloads.
 */
public class DownloadAsset {
    public String url;
}
