package oracle.sysman.ccr.gcharvester.upload;

/**
 * Hands out the uploader that all harvester runs share.
 */
public class GCUploadManager
{
    private static GCUploader s_uploader = new GCUploaderImpl();

    public static GCUploader getGCUploaderInstance()
    {
        return s_uploader;
    }
}
