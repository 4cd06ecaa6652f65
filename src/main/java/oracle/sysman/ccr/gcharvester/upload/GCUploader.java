package oracle.sysman.ccr.gcharvester.upload;

import java.sql.Connection;
import java.util.List;

import oracle.sysman.ccr.gcharvester.GcCollectionInfo;
import oracle.sysman.ccr.gcharvester.HarvesterException;

/**
 * Writes the harvested collections to upload files and sends them to the
 * content receiver.
 */
public interface GCUploader
{
    /**
     * Writes a file of each CollectionResultList (one per GC context) and
     * sends them; the callback is told whether they were sent.
     */
    void uploadCollectionResults(List collectionResults, boolean isComplete, UploadCallBack callBack,
                                 Connection connection) throws HarvesterException;

    /** Waits for the uploads under way */
    void ensureUploadIsComplete();

    /** @return false while the previous upload of the collection is still pending */
    boolean shouldCollectConfigMetricData(GcCollectionInfo collectionInfo) throws HarvesterException;
}
