package oracle.sysman.ccr.gcharvester.registration;

/**
 * Holds SQL queries used by registration metric collection logic
 * 
 */
public class RegistrationSql 
{
	// registration and mappings SQL operators
	static final String ADD_TARGET_TO_RGST = "insert into " +
	"em_ocm_rgtr_target_map(rgtr_id, target_guid) " +
	"values( ?, (select target_guid from mgmt_targets where " +
	"target_name = ? and target_type = ? ))";

	/**
	 * This is the name of a database sequence, not an SQL statement. INSERT_RGTR does not generate
	 * RGTR_ID itself and takes it as its first bind parameter.
	 */
	static final String RGTR_SEQ = "EM_OCM_REGISTRATIONS_SEQ"; 
	/**
	 * Nineteen bind parameters fill twenty columns, because CREATE_DT is set from sysdate. The
	 * first eighteen columns follow the same order as the select list in REG_QUERY_BASE, so
	 * RGTR_ID is parameter 1, RGTR_STATUS is 17, CIPHER_TXT_ID is 18 and CREATED_BY is 19.
	 * UPDATE_RGTR and UPDATE_RGTR_FORCE use the same order without RGTR_ID, so UPDATED_BY is 18
	 * and RGTR_ID moves to 19. Adding or reordering a column here means changing the placeholders
	 * and the matching statements together, or values land in the wrong columns.
	 */
	static final String INSERT_RGTR =  "insert into " +
	"em_ocm_registrations(RGTR_ID, HOSTNAME, ORACLE_HOME, ORACLE_CONFIG_HOME, " +
	"RGTR_TYP, GC_HOSTNAME, GC_ORACLE_HOME, GC_RGTR_KEY, ORG_ID, METALINK_ID, " +
	"CSI, CLIENT_KEY, IS_AUTHENTICATED, IS_UNIQUE_CSI, IS_FAKE_OH, IS_FAKE_HOST, " +
	"RGTR_STATUS, CIPHER_TXT_ID, CREATE_DT, CREATED_BY) values(?, ?, ?, ?, ?, ?, " +
	"?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, sysdate, ?)";

	// upload properties collection query
	static final String REPO_URL = "select str_value from mgmt_ocm_upl_props " +
	"where name = 'gc_repo_url'"; 

	// upload properties insert gc_repo_url statement
	static final String INSERT_REPO_URL = "insert into mgmt_ocm_upl_props" +
	"(name, str_value) values('gc_repo_url',?)";

	// update mgmt_ocm_upl_props set str_value 
	static final String UPDATE_REPO_URL = "update mgmt_ocm_upl_props set " +
	"str_value = ? where name = 'gc_repo_url'";
	
	// the actual registration table data fetch query
    private static final String REG_QUERY_BASE="select r.RGTR_ID, r.HOSTNAME, " +
			"r.ORACLE_HOME, r.ORACLE_CONFIG_HOME, r.RGTR_TYP, r.GC_HOSTNAME, " +
			"r.GC_ORACLE_HOME, r.GC_RGTR_KEY, r.ORG_ID, r.METALINK_ID, r.CSI, " +
			"r.CLIENT_KEY, r.IS_AUTHENTICATED, r.IS_UNIQUE_CSI, r.IS_FAKE_OH, " +
			"r.IS_FAKE_HOST, r.RGTR_STATUS, r.CIPHER_TXT_ID from em_ocm_registrations r ";

	// fetch registration by id
	static final String REG_BY_ID =  REG_QUERY_BASE + " where r.RGTR_ID = ?";

	// fetch default registration query
	static final String REG_DEFAULT = REG_QUERY_BASE + ", mgmt_ocm_upl_props p " +
	"where r.RGTR_ID = p.num_value and p.name = 'default_reg_id'";

	// fetch registration by target name and type
	static final String REG_BY_TARGET = REG_QUERY_BASE + ", " +
	"em_ocm_rgtr_target_map m, mgmt_targets t where r.RGTR_ID = m.rgtr_id and " +
	"m.target_guid = t.target_guid and t.target_name = ? and t.target_type = ?";

	// fetch registration for host and oracle_home
	static final String REG_BY_HOST_AND_OH = REG_QUERY_BASE +
	" where r.hostname = ? and r.oracle_home = ? and r.oracle_config_home = " +
	"'NONE' and RGTR_TYP = 'GC'";
	
	// fetch registration for host only
	static final String REG_BY_HOST = REG_QUERY_BASE + " where r.hostname = ? and RGTR_TYP = 'GC'";
	
	// insert default_reg_id property into mgmt_ocm_upl_props table
    static final String INSERT_DEFAULT_ID_PROP = "insert into " +
	"mgmt_ocm_upl_props(name, num_value) values('default_reg_id', ?)";
	
	// delete changes_ts from mgmt_ocm_upl_props table
    static final String DELETE_CHNG_TS = "delete from mgmt_ocm_upl_props " +
	"where name = 'changes_ts'";

	// update registration data regardless of its status
	static final String UPDATE_RGTR_FORCE = "update em_ocm_registrations set " +
	"HOSTNAME = ?, ORACLE_HOME = ?, ORACLE_CONFIG_HOME = ?, RGTR_TYP = ?, " +
	"GC_HOSTNAME = ?, GC_ORACLE_HOME = ?, GC_RGTR_KEY = ?, ORG_ID = ?, " +
	"METALINK_ID = ?, CSI = ?, CLIENT_KEY = ?, IS_AUTHENTICATED = ?, " +
	"IS_UNIQUE_CSI = ?, IS_FAKE_OH = ?, IS_FAKE_HOST = ?, RGTR_STATUS = ?, " +
	"CIPHER_TXT_ID = ?, UPDATE_DT = sysdate, UPDATED_BY = ?  where " +
	"RGTR_ID = ?";

	// update registration data unless it is pending
	static final String UPDATE_RGTR = "update em_ocm_registrations set " +
	"HOSTNAME = ?, ORACLE_HOME = ?, ORACLE_CONFIG_HOME = ?, RGTR_TYP = ?, " +
	"GC_HOSTNAME = ?, GC_ORACLE_HOME = ?, GC_RGTR_KEY = ?, ORG_ID = ?, " +
	"METALINK_ID = ?, CSI = ?, CLIENT_KEY = ?, IS_AUTHENTICATED = ?, " +
	"IS_UNIQUE_CSI = ?, IS_FAKE_OH = ?, IS_FAKE_HOST = ?, RGTR_STATUS = ?, " +
	"CIPHER_TXT_ID = ?, UPDATE_DT = sysdate, UPDATED_BY = ?  where " +
	"RGTR_ID = ? and RGTR_STATUS != 'PENDING'";
	
	// reset the registration to pending for a resync
	static final String RESYNC_REG = "UPDATE em_ocm_registrations set " +
	"CSI = ?, CIPHER_TXT_ID = ?, IS_AUTHENTICATED = 1, IS_UNIQUE_CSI = 1, " +
	"UPDATED_BY = ?, UPDATE_DT = sysdate, RGTR_STATUS = 'PENDING' " +
	"WHERE HOSTNAME = ? and ORACLE_HOME = ? and ORACLE_CONFIG_HOME = ? and " +
	"RGTR_TYP = 'GC' and RGTR_STATUS != 'PENDING'";
	
	// update proxy registration details
	static final String UPDATE_PROXY_REG = "UPDATE em_ocm_registrations set "+
                                       "CSI = ?, ORG_ID = ?, IS_AUTHENTICATED = ?, " +
	"IS_UNIQUE_CSI = ?, UPDATED_BY = ?, UPDATE_DT = sysdate, RGTR_STATUS = ? " +
	",METALINK_ID =  ? WHERE RGTR_TYP = 'GC' and RGTR_STATUS = 'PROXY'";
	
	// process pending registrations and
	// mark targets in these registrations for synchronization
	static final String PROCESS_PENDING = "BEGIN \n" +
		"update em_ocm_registrations set rgtr_status = 'PENDING2' " +
		"where rgtr_status = 'PENDING'; \n" +
		"update em_ocm_registrations set " +
		"rgtr_status = 'PENDING_FULL2'  " + 
		"where rgtr_status = 'PENDING_FULL'; \n" +
		"MERGE into mgmt_ocm_upl_metrics p using " +
		"( select t.target_name as target_name, " +
		"t.target_type as target_type from em_ocm_registrations r, " +
		"em_ocm_rgtr_target_map m, mgmt_targets t where " +
		"r.rgtr_status in( 'PENDING2' , 'PENDING_FULL2', '" +
		"PROXY_FULL') and " +
		"r.RGTR_ID = m.rgtr_id and m.target_guid = t.target_guid) " +
		"tab on ( p.target_name = tab.target_name and " +
		"p.target_type = tab.target_type) " +
		"WHEN MATCHED THEN UPDATE SET p.is_changed = 1; \n" +
		"update em_ocm_registrations  set rgtr_status = " +
		"'RGSTRD' where rgtr_status = 'PENDING_FULL2'; \n" +
		"update em_ocm_registrations  set rgtr_status = " +
		"'PROXY' where rgtr_status = 'PROXY_FULL'; \n" +
		"END; \n";
	
	// move target mappings to new registration
	static final String MOVE_TARGETS = "insert into " +
	"em_ocm_rgtr_target_map(rgtr_id, target_guid) " +
	"select ?, target_guid from em_ocm_rgtr_target_map where rgtr_id = ?";

	// delete an old registration
	static final String DELETE_REG = "begin \n" +
	"delete from em_ocm_rgtr_target_map where rgtr_id = ?; \n" +
	"delete from em_ocm_registrations where rgtr_id = ?; \n" +
	"end; \n";
	
	// upload property used to signal a resync;
	// the mgmt_ocm_upl_props table is also used to communicate RESYNC registration
	// changes to OCM collector
	static final String GET_RESYNC_SIGNAL = "select str_value " +
	"from mgmt_ocm_upl_props where name = 'resynWithOCMCollector'";
	
	/**
	 * Upsert of the single resynWithOCMCollector row that GET_RESYNC_SIGNAL reads back. An update
	 * alone would change nothing while the row is absent, and an insert alone could create a
	 * second row for the same name. The same value has to be bound twice, as parameter 1 for the
	 * matched branch and parameter 2 for the insert branch. Binding only the first leaves the
	 * statement incomplete.
	 */
	static final String UPDATE_RESYNC_SIGNAL = "MERGE INTO mgmt_ocm_upl_props p " +
	" USING dual ON ( name = 'resynWithOCMCollector' ) " +
	"WHEN MATCHED THEN UPDATE SET p.str_value = ? " +
	"WHEN NOT MATCHED THEN INSERT (name, str_value) " +
	"VALUES ('resynWithOCMCollector', ?)";
}
