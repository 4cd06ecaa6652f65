package oracle.sysman.ccr.collector.collectionMgr;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Writes the review copy of a collection (state/review): the collection
 * as the upload file holds it, with all of its rows, not only those
 * changed since the previous collection.
 */
public class XMLReviewWriter extends XMLUploadWriter
{
  /**
   * @param filename       the review file
   * @param result         the collection
   * @param gcReviewMetric the collection is a Grid Control metric's (its
   *                       review copy is written the same way)
   * @param gcUpload       the collection is written for Grid Control
   */
  public XMLReviewWriter(String filename, CollectionResultList result, boolean gcReviewMetric, boolean gcUpload)
    throws FileNotFoundException, IOException
  {
    super(filename, result, false, gcUpload);
  }
}
