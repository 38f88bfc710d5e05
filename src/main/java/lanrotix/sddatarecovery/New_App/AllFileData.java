package lanrotix.sddatarecovery.New_App;

/**
 * One entry of a recovery scan: a hidden folder (foldername) or a file found in one (filename,
 * path and size in whole MiB).
 */
public class AllFileData {
    /**
     * Under 1 MiB a file's row shows no size, and a 1536 KiB file shows as 1 MB.
     */
    public String foldername;
    public String filename;
    public String path;
    public long size;
}
