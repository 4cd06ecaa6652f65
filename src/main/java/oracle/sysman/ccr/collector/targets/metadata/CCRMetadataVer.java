package oracle.sysman.ccr.collector.targets.metadata;

/**
 * The version of the collector's metadata, written as the protocol
 * version of its upload files.
 */
public class CCRMetadataVer
{
	static final String METADATA_VER = "10.3.8.0.0";

	public static String getMetadataVer()
	{
		return METADATA_VER;
	}
}
