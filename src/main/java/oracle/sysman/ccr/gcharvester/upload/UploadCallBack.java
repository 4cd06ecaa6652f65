/*
 * Clears the is_changed flag in mgmt_ocm_upl_metrics after a successful upload, so the rows for
 * the uploaded snapshot no longer count as changed. The constructor captures the target, the
 * snapshot and the connection. callback then picks one of three UPDATE forms by target type and
 * Grid Control version, runs it through TrackUtilities and commits on the same connection. Any
 * failure is logged and rethrown as a HarvesterException.
 */
package oracle.sysman.ccr.gcharvester.upload;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import oracle.jdbc.OracleConnection;
import oracle.sysman.ccr.gcharvester.HarvesterException;
import oracle.sysman.ccr.gcharvester.util.GCVersion;
import oracle.sysman.ccr.gcharvester.util.HarvesterUtil;
import oracle.sysman.eml.ecm.track.TrackUtilities;

import org.apache.log4j.Category;

public class UploadCallBack {
	private String targetName;
	private String targetType;
	private String oracleHome;
	private String snapShotType;
	/**
	 * When true, a successful upload clears flags for any snapshot type; when false, only OCheck
	 * snapshots are cleared.
	 */
	private boolean hasOCMMetrics = false;
	/**
	 * Used for both the update and the commit, so any other pending work on this connection is
	 * committed along with it.
	 */
	private OracleConnection connection;
	private final static Category sLog = Category.getInstance(UploadCallBack.class.getName());

	public UploadCallBack(String targetName, String targetType, 
			String oracleHome, String snapShotType, boolean hasOCMMetrics, 
			OracleConnection connection)
	{
		this.targetName = targetName;
		this.targetType = targetType;
		this.oracleHome = oracleHome;
		this.snapShotType = snapShotType;
		this.hasOCMMetrics = hasOCMMetrics;
		this.connection = connection;
	}

	/**
	 * Called when the upload has finished; on success clears the changed
	 * flag of the uploaded metrics.
	 * 
	 * @param success true if upload was successful
	 */
	public void callback(boolean success) throws HarvesterException {
    // Because of short-circuiting, a false success never touches snapShotType. With success true,
    // hasOCMMetrics false and a null snapShotType, equals throws NullPointerException here,
    // outside the try. Example: success true, hasOCMMetrics false, "OCheck" clears flags.
    if (success && (hasOCMMetrics || snapShotType.equals("OCheck"))) {
      // Holds one row of bind values, an Object[] whose elements pair in order with the Types
      // array passed alongside.
      List bindValues = new ArrayList(1);
      try {
        // for these target types the oracle home is part of the where clause

        if ("oracle_home".equals(targetType) && GCVersion.pre11_2GC()) {
          // on pre 11.2 GC the metrics of an oracle home are kept under
          // the host target

          bindValues.add(new Object[] { targetName, "host",
              "host_configuration", oracleHome });

          // Binds "host" and "host_configuration" in place of the caller's target type and
          // snapshot type, with oracleHome as addl_target_info.
          TrackUtilities
              .executePreparedStatement(
                  this.connection,
                  "UPDATE mgmt_ocm_upl_metrics "
                      + "   SET is_changed = 0 "
                      + " WHERE target_name = ? "
                      + "   AND target_type = ? "
                      + "   AND snapshot_type = ? "
                      + "   AND addl_target_info = ?",
                  new int[] { Types.CHAR, Types.CHAR, Types.CHAR,
                      Types.CHAR }, bindValues, null, null, true);
        } else if ("weblogic_domain".equals(targetType)
            || "weblogic_cluster".equals(targetType)
            || "oracle_ias_farm".equals(targetType)
            || "j2ee_application".equals(targetType)
            || "oracle_vm_guest".equals(targetType)) {
          // These five types keep the caller's type and snapshot type but still bind oracleHome to
          // addl_target_info.
          bindValues.add(new Object[] { targetName, targetType,
              snapShotType, oracleHome });

          TrackUtilities
              .executePreparedStatement(
                  this.connection,
                  "UPDATE mgmt_ocm_upl_metrics "
                      + "   SET is_changed = 0 "
                      + " WHERE target_name = ? "
                      + "   AND target_type = ? "
                      + "   AND snapshot_type = ? "
                      + "   AND addl_target_info = ?",
                  new int[] { Types.CHAR, Types.CHAR, Types.CHAR,
                      Types.CHAR }, bindValues, null, null, true);
        } else {
          // Every other type, including oracle_home when pre11_2GC() is false, matches only rows
          // with a NULL addl_target_info, so three binds suffice.
          bindValues.add(new Object[] { targetName, targetType,
              snapShotType });

          TrackUtilities
              .executePreparedStatement(
                  this.connection,
                  "UPDATE mgmt_ocm_upl_metrics "
                      + "   SET is_changed = 0 "
                      + " WHERE target_name = ? "
                      + "   AND target_type = ? "
                      + "   AND snapshot_type = ? "
                      + "   AND addl_target_info IS NULL", new int[] {
                      Types.CHAR, Types.CHAR, Types.CHAR },
                  bindValues, null, null, true);
        }

        // The commit sits inside the try, so a commit failure is also reported as a
        // HarvesterException.
        connection.commit();
      } catch (Exception e) {
        String errMsg = new StringBuffer(
            "Failed to clear metrics for generated " + "snapshot "
                + "(for target " + targetName + " " + "of type "
                + targetType + " " + "for snapshot type "
                + snapShotType + "): " + e.getMessage()).toString();
        // The error is logged with its cause before the rethrow.
        HarvesterUtil.logErrorMessage(sLog, e, errMsg);

        throw new HarvesterException(errMsg, e);
      }
    }
	}
}
