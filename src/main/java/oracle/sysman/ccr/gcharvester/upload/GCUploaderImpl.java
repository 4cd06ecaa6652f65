/*
 * Writes harvested collection results to temporary XML files and hands them to a background job
 * that uploads each file to the OCM end point under its matching context, then deletes the files
 * and reports the outcome through a callback. uploadCollectionResults pairs the i-th result list
 * with the i-th entry of the global context list, writes one file per result, and submits a single
 * job per call to a static single-thread executor, so jobs from every instance run one after
 * another in submission order. Each instance keeps the futures of its own jobs, and
 * ensureUploadIsComplete polls them until they finish, replacing the shared executor if waiting
 * runs too long.
 */
package oracle.sysman.ccr.gcharvester.upload;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import oracle.sysman.ccr.collector.collectionMgr.CollectionResultList;
import oracle.sysman.ccr.collector.collectionMgr.XMLUploadWriter;
import oracle.sysman.ccr.collector.gcontext.GCContext;
import oracle.sysman.ccr.collector.gcontext.GCContextList;
import oracle.sysman.ccr.collector.gcontext.GCContextManager;
import oracle.sysman.ccr.gcharvester.GcCollectionInfo;
import oracle.sysman.ccr.gcharvester.HarvesterException;
import oracle.sysman.ccr.gcharvester.registration.RegistrationDAO;
import oracle.sysman.ccr.gcharvester.util.GCHarvesterEnv;
import oracle.sysman.ccr.gcharvester.util.HarvesterUtil;
import oracle.sysman.ccr.gcharvester.util.NetworkUtil;
import oracle.sysman.ccr.netmgr.OCMEndPoint;

import org.apache.log4j.Category;
import org.xml.sax.SAXException;

public class GCUploaderImpl implements GCUploader
{
	private final static int MAX_THREADS = 5;
	private final static String INSTANCE_HOME = "INSTANCE_HOME";
	/**
	 * Relative path that getXMLFile appends to the INSTANCE_HOME system property to form the
	 * temporary directory.
	 */
	private final static String UPLOAD_TMP_DIR = "sysman" + File.separator +
								"ocm" + File.separator + "harvester" + File.separator + "tmp";
	private final static Category sLog = Category.getInstance(GCUploaderImpl.class.getName());
	/**
	 * Not final because ensureUploadIsComplete swaps in a new executor after shutting this one
	 * down on timeout; being static, that swap affects every instance.
	 */
	private static ExecutorService executor = Executors.newSingleThreadExecutor();
	/**
	 * Futures of the jobs submitted by this instance; ensureUploadIsComplete polls them and then
	 * replaces the list with an empty one.
	 */
	private ArrayList<Future> mFutureObjs = new ArrayList<Future>();
	
    /**
     * Writes each collection result to an XML file and submits the files
     * for asynchronous upload.
     */
    @Override
    public void uploadCollectionResults(List collectionResults, 
                                        boolean isComplete,
                                        UploadCallBack callBack,
                                        Connection connection)
    throws HarvesterException
    {
      // Set only by the caught file-writing errors, so the finally block reports failure itself
      // when no job was submitted; otherwise the submitted job owns the callback.
      boolean isError = false;
      try{
        if(sLog.isDebugEnabled()){
          sLog.debug("Inside GCUploaderImpl.uploadCollectionResults");
          sLog.debug("isComplete: " + isComplete);
          sLog.debug("collectionResults.size: " + collectionResults.size());
        }
        ArrayList fileList = new ArrayList();
        ArrayList contxtList = new ArrayList();
  
        //Get GCContextList
        GCContextList gcContexts = GCContextManager.getGCContextList();
        List gcContxtList = gcContexts.gcContextList();
        for(int i = 0; i < collectionResults.size(); i++)
        {  
          CollectionResultList collectionResultList = (CollectionResultList)collectionResults.get(i);
          
          // The context list is indexed with the same i as the results, so it must hold at least
          // as many contexts as there are results, in matching order.
          GCContext contxt = (GCContext)gcContxtList.get(i);
          //Make the context of this result the current one before writing its XML file
          gcContexts.setCurrentGCContext(contxt);
          File gcUploadXMLFile = getXMLFile(collectionResultList.getObjectBaseFilename());
          if(sLog.isDebugEnabled()){
            sLog.debug("Writing XML File: " + gcUploadXMLFile);
            sLog.debug("CollectionResultList.target: " + collectionResultList.getTargetInstance());
            sLog.debug("CollectionResultList.getCollectionName(): " + collectionResultList.getCollectionName());
            sLog.debug("CollectionResultList.getCollectionTSwTZ: " + collectionResultList.getCollectionTSwTZ());
            sLog.debug("contxt.getClientKey: " + contxt.getClientKey());
            sLog.debug("contxt.getOrgId: " + contxt.getOrgId());
            sLog.debug("contxt.getHostName: " + contxt.getHostName());
            sLog.debug("contxt.getOracleHome: " + contxt.getOracleHome());
            sLog.debug("contxt.getOracleConfigHome: " + contxt.getOracleConfigHome());            
          }
          // Writes this result list as XML into the new temp file; the third argument is the
          // negation of isComplete.
          new XMLUploadWriter(gcUploadXMLFile.getAbsolutePath(), collectionResultList, !isComplete, true).write();
  
          fileList.add(gcUploadXMLFile);
          contxtList.add(contxt);
        }
        
        // One job covers every file of this call, so its files upload in order and the callback
        // fires once per call.
        GCUploadRunnable myUploader  = new GCUploadRunnable(fileList, contxtList, callBack, connection);
        // Returns at once; the upload happens later on the executor thread.
        Future future = executor.submit(myUploader);
        mFutureObjs.add(future);
  
      }catch(FileNotFoundException fnfe){
        isError = true;
        HarvesterUtil.logErrorMessage(sLog, fnfe, "XML file creation failed");
        throw new HarvesterException("XML file creation failed", fnfe);
      }catch(IOException ioe){
        isError = true;
        HarvesterUtil.logErrorMessage(sLog, ioe, "XML file creation failed");
        throw new HarvesterException("XML file creation failed", ioe);
      }catch(SAXException saxe){
        isError = true;
        HarvesterUtil.logErrorMessage(sLog, saxe, "XML file creation failed");
        throw new HarvesterException("XML file creation failed", saxe);
      }finally{
        if(isError)
        	callBack.callback(false);
      }
    }
    
    /**
     * Background job that uploads its files in list order, each with the context at the same
     * index, then deletes the files and reports one overall result.
     */
    class GCUploadRunnable implements Runnable{
    	private ArrayList<File> files;
    	private ArrayList<GCContext> gcContextList;
    	private UploadCallBack callBack;
    	private Connection connection;
    	private final static int MAX_ATTEMPT = 3;
    	GCUploadRunnable(ArrayList<File> files,  
    						ArrayList<GCContext> gcContextList,
    						UploadCallBack callBack,
    						Connection connection){
    	
    		this.files = files;
    		this.gcContextList = gcContextList;
        	this.callBack = callBack;
        	this.connection = connection;
    	}

		@Override
		public void run()
		{
			// Starts true, so a job with an empty file list reports success.
			boolean success  = true;
			try{
				for(int i = 0; i < files.size();i++)
				{
					//Upload to the OCM end point
					try{
						boolean rtnCode = uploadFile(files.get(i), gcContextList.get(i));
						if(rtnCode == false)
						{
							success = false;
							// Stops at the first file whose upload fails; later files are never
							// sent but are still deleted in the finally block.
							break;
						}
					}catch(Throwable e){
						success = false;
						HarvesterUtil.logErrorMessage(sLog, e, "Unexpected exception in upload");
						break;
					}
				}
			}finally{
				try{
					// Files are removed before the callback reports the result.
					deleteFiles();
					callBack.callback(success);
				}catch(Throwable e){
					HarvesterUtil.logErrorMessage(sLog, e, "Unexpected exception in finally of upload");
				}
			}
			if(sLog.isDebugEnabled())
				sLog.debug("Upload thread job completed");
		}
    	
    	/**
    	 * Uploads the file to the OCM end point, trying up to MAX_ATTEMPT times.
    	 */
    	private boolean uploadFile(File file, GCContext contxt)
    	{
    		// Fetched lazily and reused across retries once obtained; if fetching throws, the next
    		// attempt tries to fetch it again.
    		OCMEndPoint endPoint = null;
    		boolean uploadSuccess = false;
    		// Example: if attempts 1 and 2 throw and attempt 3 succeeds, the method returns true;
    		// if all three throw, the error is logged once at i == 3 and false is returned.
    		// Attempts follow each other with no delay.
    		for(int i = 1; i <= MAX_ATTEMPT; i++)
    		{
    			try{
    				if(endPoint == null)
    				{
    					endPoint = NetworkUtil.ocmEndPoint();
    				}
    				if(sLog.isDebugEnabled())
    				{
    					sLog.debug("Uploading File: " + file);
    		            sLog.debug("contxt.getClientKey: " + contxt.getClientKey());
    		            sLog.debug("contxt.getOrgId: " + contxt.getOrgId());
    		            sLog.debug("contxt.getHostName: " + contxt.getHostName());
    		            sLog.debug("contxt.getOracleHome: " + contxt.getOracleHome());
    		            sLog.debug("contxt.getOracleConfigHome: " + contxt.getOracleConfigHome());    		            
    				}
    				
    				endPoint.sendContent(file, contxt.getClientKey(), contxt.getOrgId(),
    						contxt.getHostName(), contxt.getOracleHome(), contxt.getOracleConfigHome(),
                            "GC");
    				uploadSuccess = true;
    				if(sLog.isDebugEnabled())
            			sLog.debug("Upload Successfull");
    				break;
    			}catch(Exception e){
    				if(sLog.isDebugEnabled())
            			sLog.debug("Upload failed in attempt " + i, e);
    				if(i == MAX_ATTEMPT)
    					sLog.error("GC OCM Harvester: " + MAX_ATTEMPT + "attempts to upload failed for file: " + file.getAbsolutePath() + " Exception: " + e);
    			}
    		}
    		return uploadSuccess;   		
    	}
    	
    	/**
    	 * 
    	 * @param gCContext the context whose registration is checked
    	 * @return TRUE if the pending registration exists, else FALSE.
    	 * @throws HarvesterException
    	 */
    	private boolean registrationChanged(GCContext gCContext)
    	throws HarvesterException
    	{
    		// Delegates to RegistrationDAO using the connection handed to this job.
    		return RegistrationDAO.isPendingRegistration(
    				gCContext.getRegistrationId(), this.connection);
    	}
    	
    	/**
    	 * Deletes the XML files
    	 */
    	private void deleteFiles()
    	{
    		// When the environment disallows deletion, the XML files stay in the temporary
    		// directory.
    		if (GCHarvesterEnv.canDeleteFiles())
    		{
    			for(File f : files)
    			{
    				//Delete XML file
    				if(sLog.isDebugEnabled())
    					sLog.debug("Deleting file: " + f);
    				f.delete();
    			}
    		}
    		else
    		{
    			if(sLog.isDebugEnabled())
    				sLog.debug("Returning without deleting the file");
    		}
    	}
    }
    
    /**
     * Waits until all submitted uploads have finished, giving up after
     * about 500 checks or when the waiting thread is interrupted.
     */
    @Override
    public void ensureUploadIsComplete() 
    {
    	if(sLog.isDebugEnabled())
			sLog.debug("Check All threads are completed or not");
    	// Nothing submitted means nothing to wait for.
    	if(mFutureObjs == null || mFutureObjs.isEmpty())
    		return;
    	//Check if all threads are completed
    	boolean inProgress = true;
    	// Counts polls; with a 5000 ms sleep between them, giving up when counter exceeds 500
    	// means about 500 × 5 s = 2500 s, roughly 42 minutes of waiting.
    	int counter = 0;
    	while(inProgress)
    	{
    		counter++;
    		if(sLog.isDebugEnabled())
    			sLog.debug("Checking in while loop: " + counter);
    		boolean allDone = true;
    		// Any single unfinished future keeps the loop going for another round.
    		for(Future  f : mFutureObjs)
    		{
    			if(f.isDone() == false)
    			{
    				if(sLog.isDebugEnabled())
    					sLog.debug("Found a working thread: " + f);
    				allDone = false;
    			}
    		}
    		//Set inProgress = false if all threads has completed
    		if(allDone)
    		{
    			inProgress = false;
    			if(sLog.isDebugEnabled())
        			sLog.debug("All upload thread have finished the job");
    		}
    		else
    		{
    			//If upload is taking very long time
    			//give up and shut the executor down
    			if(counter > 500)
    			{
    				if(sLog.isDebugEnabled())
            			sLog.debug("Lot of time spend waiting for upload to complete. Now shuting down uploader");
    				// shutdownNow interrupts the running job and discards queued ones, and the
    				// fresh executor lets later submissions from any instance still run.
    				executor.shutdownNow();
    				executor = Executors.newSingleThreadExecutor();
    				inProgress = false;
    			}
    			else
    			{
	    			try{
	    				Thread.sleep(5000);
	    			}catch(InterruptedException e){
	    				// Restores the interrupt flag and stops waiting; uploads may still be
	    				// running.
	    				Thread.currentThread().interrupt();
	    				inProgress = false;
	    			}
    			}
    		}
    	}
    	// Reached on every exit from the loop, so futures that were abandoned or already finished
    	// are not checked again.
    	mFutureObjs = new ArrayList<Future>();//Reinitialize array
    }
    
    /**
     * Generates empty XML file under INSTANCE_HOME/sysman/ocm/harvester/tmp directory.
     * 
     * @param baseFilename prefix of the file name
     * @throws IOException if the file creation failed
     */
    private File getXMLFile(String baseFilename)
    throws IOException
    {
      // get the INSTANCE_HOME directory path,
      
      String iHome = System.getProperty(INSTANCE_HOME);
      String fileName = iHome + File.separator + UPLOAD_TMP_DIR;
      // The directory is created on first use if it does not exist.
      File dir = new File(fileName);
      if (!dir.exists())
        dir.mkdirs();

      // createTempFile inserts a unique part between the prefix and ".xml", so results sharing a
      // base name get distinct files; it rejects a prefix shorter than three characters.
      return File.createTempFile(baseFilename, ".xml", dir);
    }
    
    @Override
    public boolean shouldCollectConfigMetricData(GcCollectionInfo collectionInfo) throws HarvesterException
    {
      // Returns true for every collection, so config metric data is always collected.
      return true;
    }
}
