/*
 * Loads and caches target-type metadata, one XML file per type under the Oracle home's metadata
 * directory. getTargetMetadata returns the cached entry when present, otherwise parses the file
 * with a DOM builder, caches and returns it; the method is synchronized, so the shared cache is
 * never read and filled at once.
 */
package oracle.sysman.ccr.collector.targets.metadata;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import oracle.sysman.ccr.collector.Collector;
import oracle.sysman.ccr.common.logging.Logger;
import oracle.sysman.ccr.util.FileSpec;

import org.xml.sax.SAXException;

/**
 * Reads the metadata of the target types: one file per type,
 * $ORACLE_HOME/metadata/&lt;type&gt;.xml.
 */
public class TargetMetadataManager
{
	private static Logger s_log = Logger.getInstance(TargetMetadataManager.class);

	static final String METADATA_PATH = "metadata";

	private static HashMap s_metadata = new HashMap();

	/**
	 * @return the metadata of the type, or null when the home has none or
	 *         its file is refused
	 */
	public static synchronized TargetMetadata getTargetMetadata(String targetType)
	{
		TargetMetadata metadata = (TargetMetadata)s_metadata.get(targetType);
		if (metadata != null)
			return metadata;

		File file = new File(FileSpec.catfile(new String[]{ Collector.getOracleHome(), METADATA_PATH, targetType + ".xml" }));
		// A missing file is not cached, so each later call checks the disk again.
		if (!file.isFile())
			return null;
		try
		{
			metadata = readTargetMetadata(file);
			s_metadata.put(targetType, metadata);
		}
		catch (Exception e)
		{
			// A file that fails to parse is logged, not cached, and null is returned, since
			// metadata was never assigned; the next call reads it again.
			s_log.error(TargetsMetadataMsgID.METADATA_READ_ERR, new String[]{ targetType, file.getPath(), e.getMessage() });
		}
		return metadata;
	}

	static TargetMetadata readTargetMetadata(File file) throws SAXException, IOException, ParserConfigurationException
	{
		return new TargetMetadata(DocumentBuilderFactory.newInstance().newDocumentBuilder()
		                          .parse(file).getDocumentElement());
	}
}
