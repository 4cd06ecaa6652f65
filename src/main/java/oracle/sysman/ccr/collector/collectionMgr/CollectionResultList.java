/*
 * Maps metric names to CollectionResult objects for one target and collection, and writes itself
 * to a file or reads itself back with Java object serialization. deflate names the file from the
 * target GUID and collection name. With an external data directory, it places the file under
 * external/<bucket>/ with an extra ".inprocess" suffix, where the bucket is the GUID read as hex,
 * modulo 11. getCollectionTimestamp prefers the target's override unless the static
 * CollectionResult flags say OCHECK or adr_info.
 */
package oracle.sysman.ccr.collector.collectionMgr;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.Serializable;
import java.io.StreamCorruptedException;
import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import oracle.sysman.ccr.collector.targets.Target;
import oracle.sysman.ccr.util.FileSpec;

public class CollectionResultList extends HashMap implements Serializable
{
  private static final long serialVersionUID = 3757688827981178926L;
  private Target m_targetInstance = null;
  private String m_strCollectionName = null;
  private String m_strMetadataVersion = null;
  /**
   * Defaults to the time the list was built and is serialized with it, so an inflated list keeps
   * that time.
   */
  private Date m_dateCollection = new Date();
  private final static String SERIALIZED_EXTENSION = ".ser";
  private final static String INPROCESS_EXTENSION = ".inprocess";
  /**
   * Static, so it is not part of the serialized state.
   */
  private final static transient SimpleDateFormat s_dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
  
  public CollectionResultList(Target targetInstance, String strCollectionName, String strMetadataVersion)
  {
    m_targetInstance = targetInstance;
    m_strCollectionName = strCollectionName;
    m_strMetadataVersion = strMetadataVersion;
  }

  private File createOutFile(String checkCollectionDir, boolean bUsingExternalDataDir) 
  {
    File outFile = null;
    if (!bUsingExternalDataDir)
    {
      // For GUID "AB" and collection "x", the file is <dir>/AB-x.ser.
      outFile = new File(FileSpec.catfile(new String[]{checkCollectionDir, getSerializedObjectFilename(m_targetInstance, m_strCollectionName)}));
    }
    else
    {
      // The file goes to <dir>/external/<guid mod 11>/<guid>-<collection>.ser.inprocess. Missing
      // parent directories are not created, so FileOutputStream then throws FileNotFoundException.
      outFile = new File(FileSpec.catfile(new String[]{checkCollectionDir, "external", 
                                                       getObjectBaseSubDir(), 
                                                       getSerializedObjectFilename(m_targetInstance, m_strCollectionName)+INPROCESS_EXTENSION}));
    }
    return outFile;
  }
  
  void deflate(String checkCollectionDir, boolean bUsingExternalDataDir)
    throws FileNotFoundException, IOException
  {
    FileOutputStream fo = null;
    ObjectOutputStream oo = null;
    
    File outFile = createOutFile(checkCollectionDir, bUsingExternalDataDir);
    
    try
    {
      // dump collection result to the output file
      fo = new FileOutputStream(outFile);
      oo = new ObjectOutputStream(fo);

      // Writes the whole map with its fields, so the Target and every stored value must be
      // serializable, or NotSerializableException is thrown.
      oo.writeObject(this);
    }
    finally
    {
      // Close failures are swallowed so they cannot replace an exception thrown by the write.
      if (fo != null)
      {
        try
        {
          fo.close();
        }
        catch (IOException ioe)
        {
        }
      }
    }
  }
  
  public String getCollectionName()
  {
    return m_strCollectionName;
  }
  
  public String getCollectionTSwTZ()
  {
    // Example output: the date as "yyyy-MM-dd HH:mm:ss", then a space, then the target's time zone
    // string.
    String collTS =s_dateFormat.format(getCollectionTimestamp());    
    return collTS+" "+m_targetInstance.getTimeZone();
  }
  public Date getCollectionTimestamp()
  {
    Date collDate = null;
    // These flags are static and are set by the last CollectionResult constructed, not taken from
    // this list's own entries.
    if (CollectionResult.s_isOCheckCollection || CollectionResult.s_isAdrInfoCollection)
      collDate = null;
    else
      collDate = m_targetInstance.getCollectionTimestampOverride();
    
    if (collDate == null)
      collDate =m_dateCollection;
    
    return collDate;
  }

  public String getMetadataVersion()
  {
    return m_strMetadataVersion;
  }
  
  public String getObjectBaseFilename()
  {
    return getObjectBaseFilename(m_targetInstance, m_strCollectionName);
  }

  public static String getObjectBaseFilename(Target targetInstance, String strCollectionName)
  {
    return targetInstance.getGUID()+"-"+strCollectionName;
  }

  public String getObjectBaseSubDir()
  {
    return getObjectBaseSubDir(m_targetInstance.getGUID());
  }

  public static String getObjectBaseSubDir(String guid)
  {
    // Example: GUID "1F" is 31 in hex, and 31 mod 11 is 9, so the subdirectory is "9". A non-hex
    // GUID throws NumberFormatException, and a GUID without a minus sign always gives 0 to 10.
    return (new BigInteger(guid, 16).remainder(new BigInteger("11"))).toString();
  }

  public CollectionResult getResult(String metricName)
  {
    // Returns null for an unknown name.
    return (CollectionResult)get(metricName);
  }
  
  public static String getSerializedObjectFilename(Target targetInstance, String strCollectionName)
  {
    return getObjectBaseFilename(targetInstance, strCollectionName)+SERIALIZED_EXTENSION;
  }

  public Target getTargetInstance()
  {
    return m_targetInstance;
  }
  
  /**
   * Prints the stack trace and returns null when the stream header is corrupt or primitive data
   * appears where an object was expected. Other I/O and class-loading errors propagate, and a file
   * holding another type throws ClassCastException.
   */
  public static CollectionResultList inflate(String checkCollectionfile) 
    throws FileNotFoundException, IOException, ClassNotFoundException
  {
    CollectionResultList inflatedCollection = null;
    
    FileInputStream fi = null;
    ObjectInputStream oi = null;
    
    try 
    {
      File inFile = new File(checkCollectionfile);

      fi = new FileInputStream(inFile);
      oi = new ObjectInputStream(fi);

      inflatedCollection = (CollectionResultList)oi.readObject();
    }
    catch (StreamCorruptedException sce) 
    {
      sce.printStackTrace();
    }
    catch (OptionalDataException ode) 
    {
      ode.printStackTrace();
    }
    finally 
    {
      if (fi != null) 
      {
        try 
        {
          fi.close();
        }
        catch (IOException ioe) 
        {
        }
      }
    }
    
    return inflatedCollection;
  }
  public void setMetadataVersion(String metadataVersion)
  {
    m_strMetadataVersion = metadataVersion;
  }
  
}
