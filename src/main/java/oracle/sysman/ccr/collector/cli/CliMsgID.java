/*
 * Holds the message keys that the collector command-line code uses for feedback, prompts and
 * errors, gathered as constants on an interface with no methods. Each constant is a ResourceID
 * built from the shared FACILITY name and a key string spelled exactly like the constant's own
 * name. Callers pass one of these objects around in place of a literal message string. The objects
 * are created once, when the interface is first initialized, and every caller shares them.
 */
package oracle.sysman.ccr.collector.cli;

import oracle.sysman.ccr.common.ResourceID;

/**     
 * Defines messages IDs used by Collector Cli operations     
 */ 
public interface CliMsgID
{

  /**
     * Message resource name for CLI messages.     
     */ 
  public static final String FACILITY = "oracle.sysman.ccr.collector.cli.Cli";

  /**
     * User feedback for a command.     
     */ 
  public static final ResourceID COMMAND_SUCCESSFUL = new ResourceID(FACILITY, "COMMAND_SUCCESSFUL");

  /**
     * User feedback for invalid command.     
     */ 
  public static final ResourceID INVAL_COMMAND_ERR = new ResourceID(FACILITY, "INVAL_COMMAND_ERR");

  /**
     * User feedback for invalid command value.     
     */ 
  public static final ResourceID INVAL_COMMAND_VAL_ERR = new ResourceID(FACILITY, "INVAL_COMMAND_VAL_ERR");

  /**
   * The key string, not the Java field name, is what identifies the message, so renaming a
   * constant without changing its string leaves the key unchanged. Every entry here keeps the two
   * spellings identical, and a new entry should do the same. FACILITY is a compile-time constant,
   * so each construction sees its value whatever the declaration order.
   */
  public static final ResourceID NO_ARGS_ERR = new ResourceID(FACILITY, "NO_ARGS_ERR");
  public static final ResourceID PROPERTY_VALUE_ALREADY_SET_ERR = new ResourceID(FACILITY, "PROPERTY_VALUE_ALREADY_SET_ERR");
  public static final ResourceID NO_SUCH_PROP_ERR = new ResourceID(FACILITY, "NO_SUCH_PROP_ERR");
  public static final ResourceID NAME_VAL_MISSING = new ResourceID(FACILITY, "NAME_VAL_MISSING");
  /**
   * These keys are named for listing targets and reading a choice from that list. They include
   * separate keys for unreadable input and for a number outside the range.
   */
  public static final ResourceID TARGET_LIST_HEADER = new ResourceID(FACILITY, "TARGET_LIST_HEADER");
  public static final ResourceID TARGET_LIST_INPUT = new ResourceID(FACILITY, "TARGET_LIST_INPUT");
  public static final ResourceID TARGET_LIST_INVALID_INPUT = new ResourceID(FACILITY, "TARGET_LIST_INVALID_INPUT");
  public static final ResourceID TARGET_NUM_OUT_OF_RANGE = new ResourceID(FACILITY, "TARGET_NUM_OUT_OF_RANGE");
  public static final ResourceID TARGET_LIST_FOOTER = new ResourceID(FACILITY, "TARGET_LIST_FOOTER");
  /**
   * Keys named for failures when acting on targets: nothing to act on, too many targets, an
   * invalid or unknown target, and an error writing custom targets.
   */
  public static final ResourceID NO_TARGETS_TO_ACT_ON = new ResourceID(FACILITY, "NO_TARGETS_TO_ACT_ON");
  public static final ResourceID TOO_MANY_TARGETS = new ResourceID(FACILITY, "TOO_MANY_TARGETS");
  public static final ResourceID INVALID_TARGET = new ResourceID(FACILITY, "INVALID_TARGET");
  public static final ResourceID NO_SUCH_TARGET = new ResourceID(FACILITY, "NO_SUCH_TARGET");
  public static final ResourceID CUSTOM_TARGETS_WRITE_ERR = new ResourceID(FACILITY, "CUSTOM_TARGETS_WRITE_ERR");
  /**
   * Short word-sized keys for actions and list columns, kept under the same facility as the full
   * sentences.
   */
  public static final ResourceID DELETE = new ResourceID(FACILITY, "DELETE");
  public static final ResourceID ENABLE = new ResourceID(FACILITY, "ENABLE");
  public static final ResourceID DISABLE = new ResourceID(FACILITY, "DISABLE");
  public static final ResourceID CATEGORY = new ResourceID(FACILITY, "CATEGORY");
  public static final ResourceID TARGET_NAME = new ResourceID(FACILITY, "TARGET_NAME");
  public static final ResourceID SNO = new ResourceID(FACILITY, "SNO");
  /**
   * Keys for switching diagnostic checks on or off and for reporting their state. Asking for the
   * state a check already has uses its own already-enabled or already-disabled key, separate from
   * the plain enabled and disabled keys.
   */
  public static final ResourceID DIAGCHECKS_ALREADY_ENABLED = new ResourceID(FACILITY, "DIAGCHECKS_ALREADY_ENABLED");
  public static final ResourceID DIAGCHECKS_ALREADY_DISABLED = new ResourceID(FACILITY, "DIAGCHECKS_ALREADY_DISABLED");
  public static final ResourceID DIAGCHECKS_ENABLED = new ResourceID(FACILITY, "DIAGCHECKS_ENABLED");
  public static final ResourceID DIAGCHECKS_DISABLED = new ResourceID(FACILITY, "DIAGCHECKS_DISABLED");
  public static final ResourceID DIAGCHECKS_STATUS_DISABLED = new ResourceID(FACILITY, "DIAGCHECKS_STATUS_DISABLED");
  public static final ResourceID DIAGCHECKS_STATUS = new ResourceID(FACILITY, "DIAGCHECKS_STATUS");
  public static final ResourceID DIAGCHECKS_ERROR_DETAILS = new ResourceID(FACILITY, "DIAGCHECKS_ERROR_DETAILS");
  public static final ResourceID DIAGCHECKS_NEEDS_CONFIG = new ResourceID(FACILITY, "DIAGCHECKS_NEEDS_CONFIG");
  public static final ResourceID DIAGCHECKS_MISSING_PROPS = new ResourceID(FACILITY, "DIAGCHECKS_MISSING_PROPS");
  /**
   * Keys named for configuration problems a diagnostic check can report, such as authentication
   * failure, and for the follow-up messages about a command to run and a file being saved.
   */
  public static final ResourceID DIAGCHECKS_AUTH_FAILURE = new ResourceID(FACILITY, "DIAGCHECKS_AUTH_FAILURE");
  public static final ResourceID DIAGCHECKS_RUN_CONFIGCCR_CMD = new ResourceID(FACILITY, "DIAGCHECKS_RUN_CONFIGCCR_CMD");
  public static final ResourceID DIAGCHECKS_SAVING_FILE = new ResourceID(FACILITY, "DIAGCHECKS_SAVING_FILE");
  public static final ResourceID DIAGCHECKS_PROP_CONFIGURED = new ResourceID(FACILITY, "DIAGCHECKS_PROP_CONFIGURED");
  public static final ResourceID DIAGCHECKS_PROP_NOT_CONFIGURED = new ResourceID(FACILITY, "DIAGCHECKS_PROP_NOT_CONFIGURED");
  /**
   * Prompt keys named for choosing a target, choosing a property, and deciding whether to
   * configure properties that still need values.
   */
  public static final ResourceID DIAGCHECKS_TARGET_PROMPT = new ResourceID(FACILITY, "DIAGCHECKS_TARGET_PROMPT");
  public static final ResourceID DIAGCHECKS_PROPERTY_PROMPT = new ResourceID(FACILITY, "DIAGCHECKS_PROPERTY_PROMPT");
  public static final ResourceID DIAGCHECKS_PROPS_NEED_CONFIG_PROMPT = new ResourceID(FACILITY, "DIAGCHECKS_PROPS_NEED_CONFIG_PROMPT");
  public static final ResourceID DIAGCHECKS_CONFIG_PROPS_PROMPT = new ResourceID(FACILITY, "DIAGCHECKS_CONFIG_PROPS_PROMPT");
  public static final ResourceID DIAGCHECKS_CONFIG_AUTH_ERRORS = new ResourceID(FACILITY, "DIAGCHECKS_CONFIG_AUTH_ERRORS");
  public static final ResourceID DIAGCHECKS_SKIPPED = new ResourceID(FACILITY, "DIAGCHECKS_SKIPPED");
  /**
   * Keys named for entering a property value: the entry prompt, an empty-value message, a
   * confirmation prompt and a mismatch message.
   */
  public static final ResourceID DIAGCHECKS_PROP_ENTRY_PROMPT = new ResourceID(FACILITY, "DIAGCHECKS_PROP_ENTRY_PROMPT");
  public static final ResourceID DIAGCHECKS_PROPVAL_CANNOT_EMPTY = new ResourceID(FACILITY, "DIAGCHECKS_PROPVAL_CANNOT_EMPTY");
  public static final ResourceID DIAGCHECKS_PROP_ENTRY_CONFIRM = new ResourceID(FACILITY, "DIAGCHECKS_PROP_ENTRY_CONFIRM");
  public static final ResourceID DIAGCHECKS_PROP_ENTRY_MISMATCH = new ResourceID(FACILITY, "DIAGCHECKS_PROP_ENTRY_MISMATCH");
  /**
   * The final two keys follow the same FACILITY pairing as every other constant in the interface.
   */
  public static final ResourceID DIAGCHECKS_ERR_READING_DIAGCHECKSERR = new ResourceID(FACILITY, "DIAGCHECKS_ERR_READING_DIAGCHECKSERR");
  public static final ResourceID DIAGCHECKS_TGT_NOT_EXIST = new ResourceID(FACILITY, "DIAGCHECKS_TGT_NOT_EXIST");
  

}
