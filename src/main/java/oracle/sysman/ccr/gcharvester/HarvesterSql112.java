/*
 * Holds the SQL and PL/SQL text that keeps a work list, mgmt_ocm_upl_metrics, of the target,
 * snapshot type and table combinations that need uploading, and reads data for it. RESYNC_CODE
 * rebuilds the list and stores the changes_ts property. HISTORY_POPULATE_CODE cannot run without
 * that property: it marks or adds rows for changes made after changes_ts, then moves changes_ts
 * forward. ADD_TARGETS_FOR_NEW_TT adds rows for target types the list does not cover yet.
 * GET_TARGET_BATCH and FIXUP_METRICS_SQL both walk mgmt_ocm_upl_metrics_tmp in idx ranges, and
 * OCHECK_HARVEST_SQL reads diagnostic rows between a row's last_harvest_ts and changes_ts.
 */
package oracle.sysman.ccr.gcharvester;

/**
 * Only package-private static final String constants, with no methods or state. Callers pass this
 * text to the database, so a change to a table or column name here must match the repository
 * schema. Bind markers differ by constant: GET_TARGET_BATCH uses positional question marks,
 * OCHECK_HARVEST_SQL uses named :tt and :tn, and the PL/SQL blocks take no binds.
 */
public class HarvesterSql112 {
  /**
   * Returns one row per mgmt_ocm_upl_metrics_tmp entry with idx at least the first bind and below
   * the second, so binding 1 and 513 covers idx 1 through 512, in idx order. The (+) outer join on
   * 'OracleHome' keeps targets that lack that property, with home null. The scalar subquery finds
   * the host target named by t.host_name. If that host's category_prop_1 contains WINDOWS in any
   * case, it returns the home in lowercase, otherwise unchanged. When no host row matches, the
   * subquery yields null and COALESCE falls back to the raw property value.
   */
  static final String GET_TARGET_BATCH=
  " SELECT  t.target_name, \n"+
  "         t.target_type, \n"+
  "         t.display_name, \n"+
  "         t.host_name, \n"+
  "         t.timezone_region,\n"+
  "         /* lowercase home path if find host and it runs any kind of Windows */\n"+
  "         COALESCE (\n"+
  "           (SELECT (\n"+
  "              CASE \n"+
  "                WHEN INSTR(NLS_UPPER(t2.category_prop_1), 'WINDOWS') != 0 THEN\n"+
  "                  NLS_LOWER(p.property_value)\n"+
  "                ELSE p.property_value\n"+
  "              END)\n"+
  "            FROM mgmt_targets t2\n"+
  "            WHERE t2.target_name = t.host_name\n"+
  "            AND t2.target_type = 'host'),\n"+
  "           p.property_value) home,\n"+
  "         t.discovered_name discovered_name\n"+
  "    FROM mgmt_ocm_upl_metrics_tmp o, \n"+
  "         mgmt_targets t, \n"+
  "         mgmt_target_properties p\n"+
  "   WHERE o.idx >= ? AND o.idx < ?\n"+
  "     AND t.target_name = o.target_name\n"+
  "     AND t.target_type = o.target_type\n"+
  "     AND t.target_guid = p.target_guid (+)\n"+
  "     AND 'OracleHome' = p.property_name(+)\n"+
  "   ORDER BY o.idx\n";

  /**
   * Selects each target type that appears in mgmt_ocm_upl_md_tbls but has no row in
   * mgmt_ocm_upl_metrics, and inserts rows for just that type. Three special branches store the
   * domain's WebLogicHome property as addl_target_info. The farm branch also requires a 'contains'
   * association. Each type also gets 'OCheck' rows for its targets that have diagnostic check
   * rows. Each INSERT uses the APPEND direct-path hint, and Oracle forbids reading or changing a
   * table again in the same transaction after a direct-path insert, so every insert is followed by
   * COMMIT. Because of those commits, types handled before an error keep their rows. The handler
   * logs code -201 and re-raises.
   */
  static final String ADD_TARGETS_FOR_NEW_TT =
          "BEGIN  \n"+
          "     -- This is the harvester upgarde scenario WHERE the major version gets upgraded , the procedure will take   \n"+
          "     -- care of adding the new targets coming FROM new target type if were introduced with upgrade  \n"+
          "\n"+
          "     -- Find all the target types which are present in mgmt_ocm_upl_md_tbls but not in mgmt_ocm_upl_metrics  \n"+
          "     -- Loop over each target type and update the mgmt_ocm_upl_metrics if new targets found  \n"+
          "\n"+
          "     FOR record IN ( SELECT DISTINCT(target_type) FROM mgmt_ocm_upl_md_tbls mt    \n"+
          "                     WHERE NOT EXISTS (SELECT target_type FROM mgmt_ocm_upl_metrics um \n"+
          "                                       WHERE um.target_type = mt.target_type))  \n"+
          "     LOOP  \n"+
          "         -- weblogic domain target type requires special casing\n"+
          "        IF  record.target_type = 'weblogic_domain' THEN\n"+
          "             -- populate weblogic domain target type metrics\n"+
          "               INSERT /*+ APPEND */ INTO mgmt_ocm_upl_metrics\n"+
          "                 (target_name, target_type, snapshot_type, table_name, addl_target_info)\n"+
          "                 -- defaults used for:  is_changed\n"+
          "               SELECT t.target_name, t.target_type, h.snapshot_type, h.table_name, p.property_value\n"+
          "                 FROM mgmt_targets t, mgmt_ocm_upl_md_tbls h, mgmt_target_properties p\n"+
          "                WHERE t.target_type = 'weblogic_domain'\n"+
          "                  AND h.target_type = t.target_type\n"+
          "                  AND p.target_guid = t.target_guid\n"+
          "                  AND p.property_name = 'WebLogicHome';\n"+
          "\n"+
          "        -- weblogic_cluster/j2ee_application target types requires special casing\n"+
          "        ELSIF  (record.target_type = 'weblogic_cluster' OR\n"+
          "                record.target_type = 'j2ee_application') THEN\n"+
          "             -- populate weblogic cluster target type metrics\n"+
          "               INSERT /*+ APPEND */ INTO mgmt_ocm_upl_metrics\n"+
          "                 (target_name, target_type, snapshot_type, table_name, addl_target_info)\n"+
          "                 -- defaults used for:  is_changed\n"+
          "               SELECT distinct t.target_name, t.target_type, h.snapshot_type, h.table_name, p.property_value\n"+
          "                 FROM mgmt_targets t, mgmt_ocm_upl_md_tbls h, mgmt_target_properties p, mgmt_target_assocs assocs, mgmt_targets domain\n"+
          "                WHERE t.target_type = record.target_type\n"+
          "                  AND h.target_type = t.target_type\n"+
          "                  AND assocs.source_target_guid = t.target_guid\n"+
          "                  AND domain.target_guid = assocs.assoc_target_guid\n"+
          "                  AND domain.target_type = 'weblogic_domain'\n"+
          "                  AND p.target_guid = domain.target_guid\n"+
          "                  AND p.property_name = 'WebLogicHome';\n"+
          "\n"+
          "        -- oracle_ias_farm target type requires special casing\n"+
          "        ELSIF  record.target_type = 'oracle_ias_farm' THEN\n"+
          "              -- populate oracle ias farm target type metric\n"+
          "                INSERT /*+ APPEND */ INTO mgmt_ocm_upl_metrics\n"+
          "                 (target_name, target_type, snapshot_type, table_name, addl_target_info)\n"+
          "                 -- defaults used for:  is_changed\n"+
          "               SELECT t.target_name, t.target_type, h.snapshot_type, h.table_name, p.property_value\n"+
          "                 FROM mgmt_targets t, mgmt_ocm_upl_md_tbls h, mgmt_target_properties p, mgmt_target_assocs assocs, mgmt_targets domain\n"+
          "                WHERE t.target_type = record.target_type\n"+
          "                  AND h.target_type = t.target_type\n"+
          "                  AND assocs.source_target_guid = t.target_guid\n"+
          "                  AND domain.target_guid = assocs.assoc_target_guid\n"+
          "                  AND domain.target_type = 'weblogic_domain'\n"+
          "                  AND p.target_guid = domain.target_guid\n"+
          "                  AND p.property_name = 'WebLogicHome'\n"+
          "                  AND assocs.assoc_guid = mgmt_assoc.get_assoc_def_guid('contains', '*');\n"+
          "\n"+
          "           --if a new target type requires special casing , add a new ELSIF\n"+
          "           -- This is for generic target types\n"+
          "        ELSE\n"+
          "          -- populate metrics other than host config and oracle home target type  \n"+
          "             INSERT /*+ APPEND */ INTO mgmt_ocm_upl_metrics  \n"+
          "                 (target_name, target_type, snapshot_type, table_name)  \n"+
          "                 -- defaults used for:  addl_target_info, is_changed  \n"+
          "             SELECT s.target_name, s.target_type, s.snapshot_type, h.table_name  \n"+
          "             FROM mgmt_ecm_gen_snapshot s, mgmt_ocm_upl_md_tbls h  \n"+
          "             WHERE s.is_current = 'Y'  \n"+
          "               AND s.target_type = h.target_type  \n"+
          "               AND s.snapshot_type = h.snapshot_type  \n"+
          "             --AND NOT (s.target_type = 'host' and s.snapshot_type = 'host_configuration')  \n"+
          "               AND s.target_type = record.target_type;  \n"+
          "         END IF;\n"+
          "         COMMIT;\n"+
          "\n"+
          "         INSERT /*+ APPEND */ INTO mgmt_ocm_upl_metrics  \n"+
          "                 (target_name, target_type, snapshot_type, table_name)  \n"+
          "                 -- defaults used for:  addl_target_info, is_changed  \n"+
          "         SELECT distinct tg.target_name, tg.target_type, \n"+
          "                    'OCheck' snapshot_type, \n"+
          "                   'MGMT_DIAGNOSTIC_CHECK_ROWS' table_name\n"+
          "           FROM MGMT_DIAGNOSTIC_CHECK_ROWS d, mgmt_targets tg\n"+
          "          WHERE tg.target_guid = d.target_guid\n"+
          "            AND tg.target_type = record.target_type;  \n"+
          "         COMMIT;\n"+ 
          "     END LOOP;  \n"+
          "\n"+
          "     EXCEPTION WHEN OTHERS THEN   \n"+
          "\n"+
          "       MGMT_LOG.LOG_ERROR('GCHARVESTER', -201,   \n"+
          "         'Encountered a problem during addtion of new targets for OCM upload: ' ||   \n"+
          "           SQLCODE || ': ' || SQLERRM,   \n"+
          "         v_log_level_in =>  MGMT_GLOBAL.G_ERROR);   \n"+
          "\n"+
          "       RAISE;   \n"+
          "\n"+
          "END;  \n";   


  /**
   * Rebuilds the list from scratch. TRUNCATE is DDL and commits at once, and every later insert
   * commits separately, so an error partway through leaves a partly filled table; the handler logs
   * code -201 and re-raises. l_changes_ts is sysdate minus 1/144 of a day: run at 12:00 it stores
   * 11:50. Generic rows skip the four association-based types, which get their own inserts with
   * addl_target_info. The UPDATE of resync_seq_num changes nothing if that property row is
   * missing, whereas both MERGE statements create their property row when absent.
   */
  static final String RESYNC_CODE =
          "DECLARE\n"+
          "  l_changes_ts DATE;\n"+
          "BEGIN\n"+
          "  -- Initialization / resynch code\n"+
          "  EXECUTE IMMEDIATE 'TRUNCATE TABLE mgmt_ocm_upl_metrics';\n"+
          "\n"+
          "  -- would rather later send duplicate config than miss some changes\n"+
          "  -- assumption: history code does not take more than 10 minutes\n"+
          "  l_changes_ts := sysdate - 1 / (24 * 6); \n"+
          "\n"+
          "  INSERT /*+ APPEND */ INTO mgmt_ocm_upl_metrics \n"+
          "    (target_name, target_type, snapshot_type, table_name)\n"+
          "    -- defaults used for:  addl_target_info, is_changed\n"+
          "  SELECT s.target_name, s.target_type, s.snapshot_type, h.table_name\n"+
          "    FROM mgmt_ecm_gen_snapshot s, mgmt_ocm_upl_md_tbls h\n"+
          "   WHERE s.is_current = 'Y'\n"+
          "     AND s.target_type = h.target_type \n"+
          "     AND s.snapshot_type = h.snapshot_type \n"+
          "     --wls targets need to populate additional info with oracle home value\n"+
          "     --so populating them is custom query\n"+
          "     AND h.target_type not in ('weblogic_domain', 'weblogic_cluster',\n"+
          "                               'oracle_ias_farm', 'j2ee_application');\n"+
          "\n"+
          "  COMMIT;\n"+
          "\n"+
          "   -- populate weblogic domain target type metrics\n"+
          "  INSERT /*+ APPEND */ INTO mgmt_ocm_upl_metrics\n"+
          "    (target_name, target_type, snapshot_type, table_name, addl_target_info)\n"+
          "    -- defaults used for: is_changed\n"+
          "  SELECT t.target_name, t.target_type, h.snapshot_type, h.table_name, p.property_value\n"+
          "     FROM mgmt_targets t, mgmt_ocm_upl_md_tbls h, mgmt_target_properties p\n"+
          "    WHERE t.target_type = 'weblogic_domain'\n"+
          "     AND h.target_type = t.target_type\n"+
          "     AND p.target_guid = t.target_guid\n"+
          "     AND p.property_name = 'WebLogicHome';\n"+
          "\n"+
          "  COMMIT;\n"+
          "\n"+
          "  -- populate weblogic_cluster/j2ee_application target type metrics\n"+
          "  INSERT /*+ APPEND */ INTO mgmt_ocm_upl_metrics\n"+
          "    (target_name, target_type, snapshot_type, table_name, addl_target_info)\n"+
          "    -- defaults used for: is_changed\n"+
          "  SELECT distinct  t.target_name, t.target_type, h.snapshot_type, h.table_name, p.property_value\n"+
          "     FROM mgmt_targets t, mgmt_ocm_upl_md_tbls h, mgmt_target_properties p, mgmt_target_assocs assocs, mgmt_targets domain\n"+
          "    WHERE t.target_type in ('weblogic_cluster', 'j2ee_application')\n"+
          "     AND h.target_type = t.target_type\n"+
          "     AND assocs.source_target_guid = t.target_guid\n"+
          "     AND domain.target_guid = assocs.assoc_target_guid\n"+
          "     AND domain.target_type = 'weblogic_domain'\n"+
          "     AND p.target_guid = domain.target_guid\n"+
          "     AND p.property_name = 'WebLogicHome';\n"+
          "\n"+
          "  COMMIT;\n"+
          "\n"+
          "  -- populate oracle_ias_farm target type metrics\n"+
          "  INSERT /*+ APPEND */ INTO mgmt_ocm_upl_metrics\n"+
          "    (target_name, target_type, snapshot_type, table_name, addl_target_info)\n"+
          "    -- defaults used for: is_changed\n"+
          "  SELECT t.target_name, t.target_type, h.snapshot_type, h.table_name, p.property_value\n"+
          "     FROM mgmt_targets t, mgmt_ocm_upl_md_tbls h, mgmt_target_properties p, mgmt_target_assocs assocs, mgmt_targets domain\n"+
          "    WHERE t.target_type = 'oracle_ias_farm'\n"+
          "     AND h.target_type = t.target_type\n"+
          "     AND assocs.source_target_guid = t.target_guid\n"+
          "     AND domain.target_guid = assocs.assoc_target_guid\n"+
          "     AND domain.target_type = 'weblogic_domain'\n"+
          "     AND p.target_guid = domain.target_guid \n"+
          "     AND p.property_name = 'WebLogicHome' \n"+
          "     AND assocs.assoc_guid = mgmt_assoc.get_assoc_def_guid('contains', '*');\n"+
          "\n"+
          "  COMMIT;\n"+
          "\n"+
          "  INSERT /*+ APPEND */ INTO mgmt_ocm_upl_metrics \n"+
          "    (target_name, target_type, snapshot_type, table_name)\n"+
          "    -- defaults used for:  addl_target_info, is_changed\n"+
          "  SELECT distinct tg.target_name, tg.target_type, \n"+
          "         'OCheck' snapshot_type, \n"+
          "         'MGMT_DIAGNOSTIC_CHECK_ROWS' table_name\n"+
          "    FROM MGMT_DIAGNOSTIC_CHECK_ROWS d, mgmt_targets tg\n"+
          "   WHERE tg.target_guid = d.target_guid;\n"+
          "\n"+
          "  COMMIT;\n"+
          "\n"+
          "  MERGE INTO mgmt_ocm_upl_props p\n"+
          "  USING dual \n"+
          "     ON ( name = 'changes_ts' )\n"+
          "   WHEN MATCHED THEN UPDATE SET p.ts_value = l_changes_ts\n"+
          "   WHEN NOT MATCHED THEN INSERT (name, ts_value)\n"+
          "        VALUES ('changes_ts', l_changes_ts);\n"+
          "\n"+
          "  -- update periodic full table since all its metrics are marked\n"+
          "  UPDATE mgmt_ocm_upl_periodic_full\n"+
          "     SET last_update = sysdate;\n"+
          "\n"+
          "  -- increment resync_seq_num for older code\n"+
          "  UPDATE mgmt_ocm_upl_props\n"+
          "     SET num_value = num_value + 1\n"+
          "   WHERE name = 'resync_seq_num';\n"+
          "\n"+
          "  -- update last full resynch timestamp\n"+
          "  MERGE INTO mgmt_ocm_upl_props p\n"+
          "  USING (SELECT SYSTIMESTAMP AT TIME ZONE 'GMT' AS ts FROM dual) t\n"+
          "     ON ( name = 'last_full_resync_ts_gmt' )\n"+
          "   WHEN MATCHED THEN UPDATE SET p.ts_value = t.ts\n"+
          "   WHEN NOT MATCHED THEN INSERT (name, ts_value) values\n"+
          "        ('last_full_resync_ts_gmt', t.ts);\n"+
          "\n"+
          "  COMMIT;\n"+
          "\n"+
          "EXCEPTION WHEN OTHERS THEN\n"+
          "\n"+
          "  MGMT_LOG.LOG_ERROR('GCHARVESTER', -201,\n"+
          "    'Encountered a problem during [re]initialization of OCM upload: ' ||\n"+
          "      SQLCODE || ': ' || SQLERRM,\n"+
          "    v_log_level_in =>  MGMT_GLOBAL.G_ERROR);\n"+
          "\n"+
          "  RAISE;\n"+
          "\n"+
          "END;\n";

  /**
   * Reads changes_ts; if that row is missing, error -20000 goes to the outer handler, which logs
   * -202 and re-raises. It first processes the whole range (changes_ts, sysdate minus 10 minutes]
   * in one pass of six statements, each committed. The statements match on target, type, snapshot,
   * table and addl_target_info, so generic rows (null info) and association rows stay separate.
   * The 'OCheck' merge sets last_harvest_ts to the interval start only on rows whose is_changed is
   * still 0. On the first failure the range is split and restarted from changes_ts. Example: a
   * 2-day span gives 0.5 / 4 = 0.5, so four 12-hour intervals. A 0.3-day span gives 0.075, so
   * 0.04-day steps. A span of 0.04 days or less re-raises. A failure after splitting shrinks the
   * step to 0.04 days and restarts; a failure at 0.04 days re-raises. Rerun intervals only mark
   * rows again, and the periodic insert skips rows that already exist. changes_ts becomes l_max_ts
   * only after the loop ends normally.
   */
  static final String HISTORY_POPULATE_CODE=
          "DECLARE\n"+
          "  l_min_ts DATE := NULL;\n"+
          "  l_max_ts DATE := NULL;\n"+
          "  l_prev_ts DATE := NULL;\n"+
          "  l_next_ts DATE := NULL;\n"+
          "  l_overall_interval NUMBER; -- overall number of days\n"+
          "  l_interval_div_by_4 NUMBER; -- above number divided by 4\n"+
          "  l_interval NUMBER := 1; -- number of days (used to split overall interval)\n"+
          "  l_split BOOLEAN := false; -- are we splitting into intervals?\n"+
          "  l_last_interval BOOLEAN := true; -- are we processing last interval?\n"+
          "BEGIN\n"+
          "  BEGIN\n"+
          "    SELECT ts_value INTO l_min_ts\n"+
          "      FROM mgmt_ocm_upl_props\n"+
          "     WHERE name = 'changes_ts';\n"+
          "  EXCEPTION WHEN NO_DATA_FOUND THEN\n"+
          "    raise_application_error(-20000, \n"+
          "      'Internal error: last update timestamp is unavailable to history-based code');\n"+
          "  END;\n"+
          "\n"+
          "  -- select current timestamp minus 10 minutes (assumption: ECM history computation\n"+
          "  -- should be done within 10 minutes of when it starts)\n"+
          "  l_max_ts := sysdate - 1 / (24 * 6);\n"+
          "\n"+
          "  l_prev_ts := l_min_ts;\n"+
          "  l_next_ts := l_max_ts;\n"+
          "  LOOP -- over intervals\n"+
          "    BEGIN\n"+
          "\n"+
          "      -- update mgmt_ocm_upl_metrics with changes in the l_prev_ts to l_next_ts interval\n"+
          "      MERGE INTO mgmt_ocm_upl_metrics p\n"+
          "      USING (\n"+
          "        SELECT DISTINCT s.target_name as target_name, s.target_type ,\n"+
          "                        s.snapshot_type, null as addl_target_info, h.table_name\n"+
          "        from EM_ECM_ALL_CONFIG_METRICS a,\n"+
          "             mgmt_ecm_gen_snapshot s,\n"+
          "             mgmt_ocm_upl_md_tbls  h\n"+
          "        where\n"+
          "             h.TARGET_TYPE = s.TARGET_TYPE and\n"+
          "             h.snapshot_type = s.snapshot_type and\n"+
          "             a.ecm_snapshot_id = s.SNAPSHOT_GUID and\n"+
          "             s.is_current in ('Y', 'P') and\n"+
          "             h.table_name = a.table_name and\n"+
          "             a.collection_timestamp > l_prev_ts and\n"+
          "             a.collection_timestamp <= l_next_ts\n"+
          "        ) t\n"+          
          "          ON (   p.target_type = t.target_type\n"+
          "            AND p.target_name = t.target_name\n"+
          "            AND p.snapshot_type = t.snapshot_type\n"+
          "            AND p.table_name = t.table_name\n"+
          "            AND p.addl_target_info is null\n"+ 
          "            )\n"+
          "       WHEN MATCHED THEN UPDATE SET p.is_changed = 1\n"+
          "       WHEN NOT MATCHED THEN INSERT (target_name, target_type, snapshot_type, table_name, addl_target_info)\n"+ 
          "            VALUES (t.target_name, t.target_type, t.snapshot_type, t.table_name, t.addl_target_info);\n"+
          "\n"+
          "      COMMIT;\n"+
          "\n"+
          "      -- Fix for bug#9980503\n"+
          "      -- MGMT_ECM_ASSOCIATIONS is a periodically collected metric for weblogic_j2eeserver target.\n"+
          "      -- Adding the following query to minimize the time lag in collecting the MGMT_ECM_ASSOCIATIONS metric which would otherwise be collected periodically i.e 30 days\n"+
          "      -- Following query would enable the MGMT_ECM_ASSOCIATIONS metric collection when there is any change in the existing server cofiguration\n"+
          "      MERGE INTO mgmt_ocm_upl_metrics p\n"+
          "      USING (\n"+
          "         SELECT DISTINCT s.target_name  as target_name, 'weblogic_j2eeserver' as target_type,\n"+
          "                'weblogic_j2eeserver_config' as snapshot_type,  null as addl_target_info,\n"+
          "                'MGMT_ECM_ASSOCIATIONS' as table_name\n"+
          "          from mgmt_ecm_gen_snapshot s\n"+
          "           where s.target_type = 'weblogic_j2eeserver' and\n"+
          "                 s.snapshot_type = 'weblogic_j2eeserver_config' and\n"+
          "                  s.is_current in ('Y', 'P') and\n"+
          "                   exists (select 'x' from EM_ECM_ALL_CONFIG_METRICS a\n"+
          "                               where a.ecm_snapshot_id = s.SNAPSHOT_GUID and\n"+
          "                                     a.collection_timestamp > l_prev_ts and\n"+
          "                                     a.collection_timestamp <= l_next_ts\n"+
          "                           )\n"+
          "\n"+
          "         ) t\n"+
          "         ON (   p.target_type = t.target_type\n"+
          "            AND p.target_name = t.target_name\n"+
          "            AND p.snapshot_type = t.snapshot_type\n"+
          "            AND p.table_name = t.table_name\n"+
          "            AND p.addl_target_info is null \n"+
          "            )\n"+
          "       WHEN MATCHED THEN UPDATE SET p.is_changed = 1\n"+
          "       WHEN NOT MATCHED THEN INSERT (target_name, target_type, snapshot_type, table_name, addl_target_info)\n"+
          "            VALUES (t.target_name, t.target_type, t.snapshot_type, t.table_name, t.addl_target_info);\n"+
          "\n"+
          "      COMMIT;\n"+
          "\n"+
          "      -- weblogic_domain/weblogic_cluster/j2ee_application targets depends on weblogic server target for snapshot and history as there is no snapshot for domain target in EMGC\n"+
          "      -- First get the new weblogic server target or for which snapshot has chaned, now from targets table get the corresponding\n"+
          "      -- weblogic server target guid , use the guid to find the domain/cluster/j2ee_application target from assocs table\n"+
          "      -- and other data from upl_md_table\n"+
          "      MERGE INTO mgmt_ocm_upl_metrics p\n"+
          "      USING (\n"+
          "\n"+
          "        SELECT  DISTINCT assocTgt.target_name as target_name, h.target_type as target_type, h.snapshot_type as snapshot_type,\n"+
          "                prop.property_value as addl_target_info, h.table_name as table_name\n"+
          "          FROM  (\n"+
          "                    SELECT s.target_name  as target_name, s.target_type as target_type\n"+
          "                      from mgmt_ecm_gen_snapshot s\n"+
          "                     where s.target_type = 'weblogic_j2eeserver' and\n"+
          "                           s.snapshot_type = 'weblogic_j2eeserver_config' and\n"+
          "                           s.is_current in ('Y', 'P') and\n"+
          "                           exists\n"+
          "                              (select 'x' from EM_ECM_ALL_CONFIG_METRICS a\n"+
          "                               where a.ecm_snapshot_id = s.SNAPSHOT_GUID and\n"+
          "                                     a.collection_timestamp > l_prev_ts and\n"+
          "                                     a.collection_timestamp <= l_next_ts\n"+
          "                               )\n"+
          "\n"+
          "                ) new_wlserver,\n"+
          "                  mgmt_targets assocTgt, mgmt_targets server, mgmt_ocm_upl_md_tbls h, mgmt_target_assocs tgtAssocs,\n"+
          "                  mgmt_target_properties prop, mgmt_targets domain, mgmt_target_assocs domainAssocs\n"+
          "        WHERE  server.target_name = new_wlserver.target_name\n"+
          "           AND  server.target_type = new_wlserver.target_type\n"+
          "           AND  tgtAssocs.assoc_target_guid = server.target_guid\n"+
          "           AND  assocTgt.target_guid = tgtAssocs.source_target_guid\n"+
          "           AND  assocTgt.target_type in ('weblogic_domain', 'weblogic_cluster', 'j2ee_application')\n"+
          "           AND  h.target_type = assocTgt.target_type\n"+
          "           AND  h.snapshot_type in ('weblogic_domain_config', 'weblogic_cluster_config', 'j2ee_application_config')\n"+
          "           AND  domainAssocs.source_target_guid = server.target_guid\n"+
          "           AND  domain.target_guid = domainAssocs.assoc_target_guid\n"+
          "           AND  prop.target_guid = domain.target_guid\n"+
          "           AND  prop.property_name = 'WebLogicHome'\n"+
          "           AND  prop.property_value is not null\n"+
          "\n"+
          "          ) t\n"+
          "         ON (   p.target_type = t.target_type\n"+
          "            AND p.target_name = t.target_name\n"+
          "            AND p.snapshot_type = t.snapshot_type\n"+
          "            AND p.table_name = t.table_name\n"+
          "            AND p.addl_target_info = t.addl_target_info\n"+
          "            )\n"+
          "       WHEN MATCHED THEN UPDATE SET p.is_changed = 1\n"+
          "       WHEN NOT MATCHED THEN INSERT (target_name, target_type, snapshot_type, table_name, addl_target_info)\n"+
          "            VALUES (t.target_name, t.target_type, t.snapshot_type, t.table_name, t.addl_target_info);\n"+
          "\n"+
          "      COMMIT;\n"+
          "\n"+
          "      -- oracle_ias_farm target has an association with weblogic domain target\n"+
          "      -- weblogic domain target depends on weblogic server target for snapshot and history as there is no snapshot for domain target in EMGC\n"+
          "      -- First get the new weblogic server target or for which snapshot has chaned, then get the corresponding domain target from the assocs table.\n"+
          "      -- finally use the domain target guid to find the oracle ias farm target from assocs table\n"+
          "      -- and other data from upl_md_table\n"+
          "      -- For oracle_ias_farm target we are only collecting association with the wl adminserver target.\n"+
          "      -- The association with the wl adminserver target will not change if there are any config changes for the wlserver target.\n"+
          "      -- So we are not collecting data for oracle_ias_farm target when there are changes to the wlserver.\n"+
          "\n"+
          "      MERGE INTO mgmt_ocm_upl_metrics p\n"+
          "      USING (\n"+
          "\n"+
          "        WITH tbls AS\n"+
          "        (SELECT /*+ materialize */ table_name\n"+
          "         FROM mgmt_ocm_upl_md_tbls\n"+
          "         WHERE target_Type = 'oracle_ias_farm'\n"+
          "           AND snapshot_type = 'oracle_ias_farm_config')\n"+
          "\n"+
          "        SELECT  DISTINCT farm.target_name as target_name, 'oracle_ias_farm' as target_type, 'oracle_ias_farm_config' as snapshot_type,\n"+
          "                prop.property_value as addl_target_info, h.table_name as table_name\n"+
          "          FROM  ( SELECT s.target_name  as target_name, s.target_type as target_type\n"+
          "                      from mgmt_ecm_gen_snapshot s\n"+
          "                     where s.target_type = 'weblogic_j2eeserver' and\n"+
          "                           s.snapshot_type = 'weblogic_j2eeserver_config' and\n"+
          "                           s.is_current in ('Y', 'P') and\n"+
          "                           exists\n"+
          "                              (select 'x' from EM_ECM_ALL_CONFIG_METRICS a\n"+
          "                               where a.ecm_snapshot_id = s.SNAPSHOT_GUID and\n"+
          "                                     a.collection_timestamp > l_prev_ts and\n"+
          "                                     a.collection_timestamp <= l_next_ts\n"+
          "                               )\n"+
          "\n"+
          "                ) new_wlserver,\n"+
          "                  mgmt_targets domain, mgmt_targets server, tbls h, mgmt_target_assocs tgtAssocs, mgmt_target_properties prop,\n"+
          "                  mgmt_targets farm, mgmt_target_assocs farmAssoc\n"+
          "         WHERE  server.target_name = new_wlserver.target_name\n"+
          "           AND  server.target_type = new_wlserver.target_type\n"+
          "           AND  tgtAssocs.source_target_guid = server.target_guid\n"+
          "           AND  domain.target_guid = tgtAssocs.assoc_target_guid\n"+
          "           AND  domain.target_type = 'weblogic_domain'\n"+
          "           AND  farmAssoc.assoc_target_guid = domain.target_guid\n"+
          "           AND  farm.target_guid = farmAssoc.source_target_guid\n"+
          "           AND  farm.target_type = 'oracle_ias_farm'\n"+
          "           AND  prop.target_guid = domain.target_guid\n"+
          "           AND  prop.property_name = 'WebLogicHome'\n"+
          "           AND  prop.property_value is not null\n"+
          "\n"+
          "          ) t\n"+
          "         ON (   p.target_type = t.target_type\n"+
          "            AND p.target_name = t.target_name\n"+
          "            AND p.snapshot_type = t.snapshot_type\n"+
          "            AND p.table_name = t.table_name\n"+
          "            AND p.addl_target_info = t.addl_target_info\n"+
          "            )\n"+
          "       WHEN MATCHED THEN UPDATE SET p.is_changed = 1\n"+
          "       WHEN NOT MATCHED THEN INSERT (target_name, target_type, snapshot_type, table_name, addl_target_info)\n"+
          "            VALUES (t.target_name, t.target_type, t.snapshot_type, t.table_name, t.addl_target_info);\n"+
          "\n"+
          "      COMMIT;\n"+
          "\n"+
          "      --insert for Periodic metric for the target, first time when target is added\n"+
          "      insert into mgmt_ocm_upl_metrics \n"+
          "       (target_name, target_type, snapshot_type, table_name, addl_target_info)\n"+
          "      SELECT DISTINCT s.target_name as target_name, s.target_type ,s.snapshot_type, h.table_name,  null as addl_target_info\n"+
          "         from mgmt_ecm_gen_snapshot s,\n"+
          "               mgmt_ocm_upl_md_tbls  h\n"+
          "         where h.kind = 2 and\n"+
          "               --addl_target_info should never be null for thee wls target types\n"+
          "               --so not considering for this query\n"+
          "               h.target_type not in ('weblogic_domain', 'weblogic_cluster',\n"+
          "                               'oracle_ias_farm', 'j2ee_application') and \n"+
          "               s.target_type = h.target_type and\n"+
          "               s.snapshot_type = h.snapshot_type and \n"+
          "               s.is_current in('Y','P') and\n"+
          "               s.START_TIMESTAMP > l_prev_ts and\n"+
          "               s.START_TIMESTAMP <= l_next_ts and\n"+
          "           not exists (\n"+
          "             select 'x' from mgmt_ocm_upl_metrics m\n"+
          "              where m.target_name = s.target_name and\n"+
          "                    m.target_type = s.target_type and\n"+
          "                    m.snapshot_type = s.snapshot_type and\n"+
          "                    m.table_name = h.table_name\n"+
          "           );\n"+ 
          "       COMMIT;\n"+
          "\n"+
          "\n"+
          "      MERGE INTO mgmt_ocm_upl_metrics p\n"+
          "      USING (\n"+
          "        SELECT DISTINCT tg.target_name as target_name, tg.target_type ,\n"+
          "                        'OCheck' as snapshot_type, null as addl_target_info, \n"+
          "                        'MGMT_DIAGNOSTIC_CHECK_ROWS' as table_name\n"+
          "        FROM MGMT_DIAGNOSTIC_CHECK_ROWS d,\n"+
          "             mgmt_targets tg\n"+
          "        WHERE tg.target_guid = d.target_guid \n"+
          "          AND (l_prev_ts is null \n"+
          "               OR d.collection_timestamp > l_prev_ts)\n"+
          "          AND d.collection_timestamp <= l_next_ts\n"+
          "        ) t\n"+
          "          ON (   p.target_type = t.target_type\n"+
          "            AND p.target_name = t.target_name\n"+
          "            AND p.snapshot_type = t.snapshot_type\n"+
          "            AND p.table_name = t.table_name\n"+
          "            AND p.addl_target_info is null\n"+
          "            )\n"+
          "       WHEN MATCHED THEN \n"+
          "          UPDATE SET p.last_harvest_ts = l_prev_ts, p.is_changed = 1 \n"+
          "                 WHERE p.is_changed=0\n"+
          "       WHEN NOT MATCHED THEN \n"+
          "            INSERT (target_name, target_type, snapshot_type, table_name, \n"+
          "                    addl_target_info)\n"+
          "            VALUES (t.target_name, t.target_type, t.snapshot_type, \n"+
          "                    t.table_name, t.addl_target_info);\n"+
          "\n"+
          "      COMMIT;\n"+
          "\n"+
          "      IF (NOT l_split) OR l_last_interval THEN\n"+
          "        EXIT;\n"+
          "      ELSE -- split is on and this was not the last interval\n"+
          "        l_prev_ts := l_next_ts;\n"+
          "        l_next_ts := l_next_ts + l_interval;\n"+
          "        IF l_next_ts >= l_max_ts THEN\n"+
          "          l_next_ts := l_max_ts;\n"+
          "          l_last_interval := true;\n"+
          "        END IF;\n"+
          "      END IF;\n"+
          "\n"+
          "    EXCEPTION WHEN OTHERS THEN\n"+
          "      -- did we already try to split?\n"+
          "      IF l_split THEN \n"+
          "        IF l_interval > 0.04 THEN\n"+
          "          -- last try: attempt minimal interval\n"+
          "          l_interval := 0.04;\n"+
          "        ELSE -- already tried minimal interval\n"+
          "          RAISE;\n"+
          "        END IF;\n"+
          "      ELSE -- had not tried to split yet\n"+
          "        -- split interval: try to split into at least 4 parts\n"+
          "        -- but no more than one day and no less than about an hour each.\n"+
          "        l_overall_interval := l_max_ts - l_min_ts;\n"+
          "        l_interval_div_by_4 := l_overall_interval / 4;\n"+
          "        IF l_interval_div_by_4 >= 1 THEN -- 1 day\n"+
          "          l_interval := 1;\n"+
          "        ELSIF l_interval_div_by_4 >= 0.5 THEN -- 12 hours\n"+
          "          l_interval := 0.5;\n"+
          "        ELSIF l_interval_div_by_4 >= 0.25 THEN -- 6 hours\n"+
          "          l_interval := 0.25;\n"+
          "        ELSIF l_interval_div_by_4 >= 0.125 THEN -- 3 hours\n"+
          "          l_interval := 1/8;\n"+
          "        ELSIF l_overall_interval > 0.04 THEN -- just less than an hour \n"+
          "          l_interval := 0.04;\n"+
          "        ELSE\n"+
          "          RAISE; -- overall interval is already too short\n"+
          "        END IF;\n"+
          "      END IF;\n"+
          "\n"+
          "      l_split := true;\n"+
          "      l_last_interval := false;\n"+
          "      l_prev_ts := l_min_ts;\n"+
          "      l_next_ts := l_prev_ts + l_interval;\n"+
          "    END;\n"+
          "  END LOOP;\n"+
          "\n"+
          "  UPDATE mgmt_ocm_upl_props\n"+
          "     SET ts_value = l_max_ts\n"+
          "   WHERE name = 'changes_ts';\n"+
          "\n"+
          "  COMMIT;\n"+
          "EXCEPTION WHEN OTHERS THEN\n"+
          "\n"+
          "  MGMT_LOG.LOG_ERROR('GCHARVESTER', -202, \n"+
          "    'Encountered a problem during history-based updates: ' ||\n"+
          "      SQLCODE || ': ' || SQLERRM,\n"+
          "    v_log_level_in =>  MGMT_GLOBAL.G_ERROR); \n"+
          "  RAISE;\n"+
          "\n"+
          "END;\n";

  /**
   * Removes mgmt_ocm_upl_metrics rows whose target name and type appear in
   * mgmt_ocm_upl_metrics_tmp but no longer exist in mgmt_targets. Rows for targets absent from the
   * temp table are never touched. It walks idx in half-open batches of BATCH_SIZE and commits
   * after each. With a max idx of 1000 it deletes for [1,513) and then [513,1025), then stops
   * because 1025 > 1000. An empty temp table makes max(idx) null, and since 1 <= NULL is not true,
   * the loop body never runs.
   */
  static final String FIXUP_METRICS_SQL=
          "DECLARE \n"+
          "  BATCH_SIZE CONSTANT NUMBER := 512;\n"+
          "\n"+
          "  l_prev_idx NUMBER := 1; -- previous index (inclusive)\n"+
          "  l_next_idx NUMBER := l_prev_idx + BATCH_SIZE; -- next index (exclusive)\n"+
          "  l_max_idx NUMBER := 1;\n"+
          "BEGIN\n"+
          "\n"+
          "  SELECT max(idx) INTO l_max_idx FROM mgmt_ocm_upl_metrics_tmp;\n"+
          "\n"+
          "  WHILE l_prev_idx <= l_max_idx LOOP -- for each batch of EM targets\n"+
          "\n"+
          "    -- delete targets that no longer exist\n"+
          "    DELETE FROM mgmt_ocm_upl_metrics m \n"+
          "     WHERE EXISTS (\n"+
          "             SELECT * \n"+
          "               FROM mgmt_ocm_upl_metrics_tmp t\n"+
          "              WHERE t.IDX >= l_prev_idx AND t.IDX < l_next_idx\n"+
          "                AND t.target_name = m.target_name\n"+
          "                -- skip GVM targets as they do not exists as targets in EM\n"+
          "                --AND t.target_type != 'oracle_vm_guest'\n"+
          "                --AND t.target_type != 'oracle_vm_server_host'\n"+
          "                AND t.target_type = m.target_type)\n"+
          "       AND NOT EXISTS (\n"+
          "             SELECT *\n"+
          "               FROM mgmt_targets tgt \n"+
          "              WHERE m.target_name = tgt.target_name\n"+
          "                AND m.target_type = tgt.target_type);\n"+
          "\n"+
          "    COMMIT;\n"+
          "\n"+
          "    l_prev_idx := l_next_idx;  \n"+
          "    l_next_idx := l_next_idx + BATCH_SIZE;\n"+
          "\n"+
          "  END LOOP; -- for each target batch\n"+
          "END;\n";

  /**
   * Returns the diagnostic check rows for the single target bound to :tt and :tn, and only when
   * that target has an 'OCheck' row in mgmt_ocm_upl_metrics. The window runs from last_harvest_ts,
   * inclusive, to the stored changes_ts, exclusive. A null last_harvest_ts means no lower bound.
   * If the changes_ts property row is absent, the subquery yields null, the upper comparison is
   * never true, and no rows come back. HISTORY_POPULATE_CODE sets last_harvest_ts to the start of
   * the interval in which new diagnostic data was found.
   */
  static final String OCHECK_HARVEST_SQL=
"  SELECT d.diag_name, d.data_type, d.key, d.value, d.context_value1, \n"+
"         d.context_value2, d.context_value3, d.context_value4, \n"+
"         d.context_value5\n"+
"   FROM MGMT_DIAGNOSTIC_CHECK_ROWS d,\n"+
"        MGMT_TARGETS tg, \n"+
"        MGMT_OCM_UPL_METRICS om\n"+
"        WHERE tg.target_name = om.target_name\n"+
"          AND tg.target_type = om.target_type \n"+
"          AND om.snapshot_type = 'OCheck' \n"+
"          AND (om.last_harvest_ts is null\n"+
"               OR d.collection_timestamp >= om.last_harvest_ts)\n"+
"          AND d.collection_timestamp < ( select ts_value \n"+
"                                         from mgmt_ocm_upl_props\n"+
"                                         WHERE name = 'changes_ts') \n"+
"          AND d.target_guid = tg.target_guid\n"+
"          AND tg.target_type = :tt\n"+
"          AND tg.target_name = :tn\n";



}
