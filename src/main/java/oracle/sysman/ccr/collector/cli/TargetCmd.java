/*
 * Serves as the shared base for interactive target commands. Constructing any subclass sets up
 * logging, authenticates unless in grid agent mode, and then runs target discovery, target
 * processing and metadata processing, in that order. A subclass typically passes a Vector of
 * targets to getSelectedTargets. That method prints a numbered table, reads comma-separated index
 * numbers from standard input until they parse and fall in range, removes duplicates, and maps the
 * indices back to targets. Helpers maintain a two-level map of type to target key to Target, sort
 * targets by type, and write custom targets through TargetManager.
 */
package oracle.sysman.ccr.collector.cli;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Vector;

import oracle.sysman.ccr.collector.Collector;
import oracle.sysman.ccr.collector.cmd.CommandException;
import oracle.sysman.ccr.collector.security.AuthenticationFailure;
import oracle.sysman.ccr.collector.security.SecurityMgr;
import oracle.sysman.ccr.collector.targets.Target;
import oracle.sysman.ccr.collector.targets.TargetManager;
import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.common.logging.Logger;
import oracle.sysman.ccr.util.UplinkPath;

/**
 *
 * Base class for target related commands.
 *
 */
public abstract class TargetCmd extends CollectorCliCmd 
{
    protected static MessageBundle s_bundle = MessageBundle.getInstance("oracle.sysman.ccr.collector.cli.Cli");
    private static Logger s_log = null;

    /**
     *
     * A target command has to authenticate and retrieve the target list
     */
    public TargetCmd() throws CommandException
    {
        /* configure logging */
        Collector.configLogging();
        
        /* authenticate */
        if (!UplinkPath.gridAgentMode())
        {
            try
            {
                // The returned key is discarded. The call is made only so that an
                // AuthenticationFailure stops construction.
                SecurityMgr.getInstance().getAuthenticationKey();
            }
            catch (AuthenticationFailure e)
            {
                // The failure message is carried over, but the original exception is not attached
                // as the cause.
                throw new TargetCmdException(e.getMessage());
            }
        }

        /* retrieve target list */
        TargetManager l_targetManager = TargetManager.getInstance();
        // These three calls run on every construction, before any listing or selection can use the
        // TargetManager data.
        l_targetManager.discover();
        l_targetManager.processTargets();
        l_targetManager.processTargetMetadata();
    }
    
    /*
     * helper function to use 2-D HashMap
     */
    protected void addReplaceTarget(HashMap a_map, Target a_target)
    {
    	// The outer map is keyed by target type, and each inner map is keyed by target key. The
    	// inner map for a type is created on first use.
    	HashMap l_typeMap = (HashMap) a_map.get(a_target.getTargetType());
    	if (l_typeMap == null)
    	{
    		l_typeMap = new HashMap();
    		a_map.put(a_target.getTargetType(), l_typeMap);
    	}
    	// A target whose key already exists under its type replaces the earlier entry.
    	l_typeMap.put(a_target.getTargetKey(), a_target);
    }
    
    protected void delTargetFrmHash(HashMap a_map, Target a_target)
    {
        // Assumes the target's type already has an inner map, as created by addReplaceTarget.
        HashMap l_typeMap = (HashMap) a_map.get(a_target.getTargetType());
        
        l_typeMap.remove(a_target.getTargetKey());
        // The emptied inner map is removed so that a type stays in the outer map only while it
        // holds at least one target.
        if (l_typeMap.isEmpty())
        {
        	a_map.remove(a_target.getTargetType());
        }
    }

    /**
     * Prints the display list followed by the list footer
     *
     * @param a_displayList String[]
     */
    public void displayTargetList(String[] a_displayList)
    {
        for (int l_ind = 0; l_ind < a_displayList.length; l_ind++)
        {
            System.out.println(a_displayList[l_ind]);
        }
        // The blank line separates the table from the footer message.
        System.out.println("");
        System.out.println(s_bundle.getMessage(CliMsgID.TARGET_LIST_FOOTER, false));
    }
    

    /**
     * Command name.
     *
     * Extending classes implement this to return their command name
     *
     * @return String
     */
    protected abstract String getCommandName();

    /**
     * Given the list of targets, returns a String array that can be displayed to the user
     *
     * @param a_targetsVector Vector
     * @return String[]
     * @throws TargetCmdException
     */
    protected String[] getDisplayTargetList(Vector a_targetsVector) throws TargetCmdException
    {
        TargetManager l_targetManager = TargetManager.getInstance();

        int l_targetCount = a_targetsVector.size();
        // Slot 0 holds the title row, so target i is stored at slot i + 1.
        String[] l_targetsDisplayArray = new String[l_targetCount + 1]; /* add_head. */
        int l_typeDisplayNameMaxLen =  0;
        // The width of the number column is fixed at 10 characters.
        int l_numberMaxLen = 10;
        Target l_target = null;

        /* find max. length */
        for (int l_ind = 0; l_ind < l_targetCount; l_ind++)
        {
            // The first pass finds the longest type display name so that the second column lines
            // up across all rows.
            String l_displayStr =
                l_targetManager.getTargetTypeDisplayName(((Target)a_targetsVector.elementAt(l_ind)).getTargetType());
            
            if (l_displayStr.length() > l_typeDisplayNameMaxLen)
            {
                l_typeDisplayNameMaxLen = l_displayStr.length();
            }
        }
        
        l_targetsDisplayArray[0] = getTargetListTitle(l_numberMaxLen, l_typeDisplayNameMaxLen);
        
        for (int l_ind = 0; l_ind < l_targetCount; l_ind++)
        {
            l_target = (Target)a_targetsVector.elementAt(l_ind);
            // The row number is the 0-based position in the vector, which is the same index that
            // getSelections accepts and getSelectedTargets looks up.
            l_targetsDisplayArray[l_ind + 1] = formatString(String.valueOf(l_ind),
                                                            l_targetManager.getTargetTypeDisplayName(l_target.getTargetType()),
                                                            l_target.getTargetName(),
                                                            l_numberMaxLen, l_typeDisplayNameMaxLen);
        }
        
        return(l_targetsDisplayArray);
    }

    /**
     *
     * @return String
     */
    public String getInputPropmt()
    {
        return("");
    }

    /**
     * Given the vector of targets, select targets for command execution
     *
     *
     * @param a_targetsVector Vector
     * @return Target[]
     * @throws TargetCmdException
     * @throws InterruptException
     */
    protected Target[] getSelectedTargets(Vector a_targetsVector) throws TargetCmdException,
                                                                         InterruptException
    {
        Target[] l_selectedTargets = null;

        String[] l_displayList = getDisplayTargetList(a_targetsVector);
        displayTargetList(l_displayList);

        // The valid range is 0 to size - 1. For an empty vector this is 0 to -1, so no number can
        // pass the range check.
        int[] l_selections = getUniqueElements(getSelections(0, a_targetsVector.size() - 1));
        l_selectedTargets = new Target[l_selections.length];

        for (int l_ind = 0; l_ind < l_selections.length; l_ind++)
        {
            // getUniqueElements returns sorted indices, so targets come back in ascending index
            // order whatever order the user typed.
            l_selectedTargets[l_ind] = (Target) a_targetsVector.get(l_selections[l_ind]);
        }
        
        return(l_selectedTargets);
    }

    /**
     * Given the available list of targets, return the user target selections
     *
     * @param a_firstOptionValue int
     * @param a_lastOptionValue int
     * @return int[]
     * @throws InterruptException
     */
    public int[] getSelections(int a_firstOptionValue, int a_lastOptionValue) throws InterruptException
    {
        int[] l_intSelections = null;

        /* read input in a loop, till valid input is received */
        BufferedReader l_in = null;
        boolean l_gotSelection = false;

        l_in = new BufferedReader(new InputStreamReader(System.in));

        // The loop repeats the prompt until a line parses to at least one number and every number
        // is within range. Invalid input prints a message and asks again.
        do
        {
            System.out.print(getInputPropmt());
            
            String l_selections = readString(l_in);

            try
            {
                // Integer.valueOf in toNums throws NumberFormatException on a non-numeric piece
                // such as "a". That exception is caught below, just like an empty selection.
                l_intSelections = toNums(l_selections);
                if (l_intSelections.length == 0)
                {
                    throw new NumberFormatException();
                }

                for (int l_ind = 0; l_ind < l_intSelections.length; l_ind++)
                {
                    if ((l_intSelections[l_ind] < a_firstOptionValue) || (l_intSelections[l_ind] > a_lastOptionValue))
                    {
                        // The offending number becomes the exception message, which is then
                        // substituted into the out-of-range text.
                        throw new RangeException(String.valueOf(l_intSelections[l_ind]));
                    }
                }

                l_gotSelection = true;
            }
            catch (NumberFormatException e)
            {
                System.out.println(s_bundle.getMessage(CliMsgID.TARGET_LIST_INVALID_INPUT, false));
            }
            catch (RangeException e)
            {
                String[] l_msgArgs = new String[1];
                l_msgArgs[0] = e.getMessage();
                System.out.println(s_bundle.getMessage(CliMsgID.TARGET_NUM_OUT_OF_RANGE, false, l_msgArgs));
            }
        }
        while (!l_gotSelection);
        
        return(l_intSelections);
    }

    private String getTargetListTitle(int a_numberMaxLen, int a_typeDisplayNameMaxLen)
    {
            String l_numberStr = s_bundle.getMessage(CliMsgID.SNO, false);
            String l_typeDisplayNameStr = s_bundle.getMessage(CliMsgID.CATEGORY, false);
            String l_targetNameStr = s_bundle.getMessage(CliMsgID.TARGET_NAME, false);

            /* take care of very small names */
            a_numberMaxLen = (a_numberMaxLen < l_numberStr.length()) ? l_numberStr.length() : a_numberMaxLen;
            a_typeDisplayNameMaxLen = (a_typeDisplayNameMaxLen < l_typeDisplayNameStr.length()) ?
                                      l_typeDisplayNameStr.length() : a_typeDisplayNameMaxLen;
            
            return(formatString(l_numberStr,l_typeDisplayNameStr, l_targetNameStr, a_numberMaxLen, a_typeDisplayNameMaxLen));
    }

    /**
     * Each row is built as: the number padded with spaces to a_numberMaxLen, one space, the type
     * padded to a_typeDisplayNameMaxLen, a tab, then the name. For example, "3" with width 10
     * becomes "3" plus 9 spaces plus one space. Text longer than its width gets no padding and is
     * not truncated.
     */
    private String formatString(String a_numberStr,
                                String a_typeDisplayNameStr,
                                String a_targetNameStr,
                                int a_numberMaxLen,
                                int a_typeDisplayNameMaxLen)
        {
            StringBuffer l_result = null;

            l_result = new StringBuffer(a_numberStr);
            for (int l_ind = 0, l_append = a_numberMaxLen - l_result.length(); l_ind < l_append; l_ind++)
            {
                    l_result.append(' ');
            }

            l_result.append(" ");
            l_result.append(a_typeDisplayNameStr);
            for (int l_ind = 0, l_append = a_typeDisplayNameMaxLen - a_typeDisplayNameStr.length(); l_ind < l_append;
                    l_ind++)
            {
                    l_result.append(' ');
            }

            l_result.append("\t");
            l_result.append(a_targetNameStr);
            return (l_result.toString());
        }

    /**
     * Unique elements
     * @param a_elements int[]
     * @return int[]
     */
    protected int[] getUniqueElements(int[] a_elements)
    {
        // l_ind marks the last unique slot written, and l_loopInd scans ahead from 1.
        int l_ind = 0, l_loopInd = 1;
        int[] l_uniqueElements = new int[a_elements.length];

        System.arraycopy(a_elements, 0, l_uniqueElements, 0, a_elements.length);

        // Arrays of length 0 or 1 are returned as a copy without sorting.
        if ((a_elements.length == 0) || (a_elements.length == 1))
        {
            return (l_uniqueElements);
        }
        /* Now pick the unique elements */
        Arrays.sort(l_uniqueElements);

        // After sorting, duplicates are adjacent, so each value that differs from the last kept
        // value is moved down to the next slot. For example, [3,1,3,2] sorts to [1,2,3,3], and the
        // loop keeps 1, 2 and 3, leaving l_ind at 2.
        for (; l_loopInd < l_uniqueElements.length; l_loopInd++)
        {
            if (l_uniqueElements[l_loopInd] != l_uniqueElements[l_ind])
            {
                l_ind++;
                l_uniqueElements[l_ind] = l_uniqueElements[l_loopInd];
            }
        }

        // l_ind is turned from the last index into a count. With [1,2,3] it goes from 2 to 3, and
        // that many leading slots are copied out.
        l_ind++;
        int[] l_tmpUniqElements = new int[l_ind];
        System.arraycopy(l_uniqueElements, 0, l_tmpUniqElements, 0, l_ind);
        return (l_tmpUniqElements);
    }

    /**
     *
     * @param a_vector Vector
     * @param a_firstIndex int
     * @param a_lastIndex int
     */
    protected void quickSort(Vector a_vector, int a_firstIndex, int a_lastIndex)
    {
        // Sorts the vector in place by target type in ascending String order. The first element of
        // each range is the pivot.
        if (a_lastIndex > a_firstIndex)
        {
            int l_ind = a_firstIndex, l_lastIndex = a_lastIndex;
            String l_val = ((Target) a_vector.get(a_firstIndex)).getTargetType();

            while (l_ind < l_lastIndex)
            {
                // The left index moves right past types less than or equal to the pivot, but never
                // beyond a_lastIndex.
                while (l_val.compareTo(((Target) a_vector.get(l_ind)).getTargetType()) >= 0 &&
                       l_ind < a_lastIndex)
                {
                    l_ind++;
                }
                // The right index moves left past types greater than or equal to the pivot, but
                // never below a_firstIndex.
                while (l_val.compareTo(((Target) a_vector.get(l_lastIndex)).getTargetType()) <= 0 &&
                       l_lastIndex > a_firstIndex)
                {
                    l_lastIndex--;
                }

                if (l_ind < l_lastIndex)
                {
                    swap(a_vector, l_ind, l_lastIndex);
                }
            }

            // The pivot is moved to l_lastIndex, which is its sorted position. The two sides are
            // then sorted recursively, and the pivot slot itself is left out.
            swap(a_vector, l_lastIndex, a_firstIndex);
            quickSort(a_vector, a_firstIndex, l_lastIndex - 1); /* NOJPT */
            quickSort(a_vector, l_lastIndex + 1, a_lastIndex); /* NOJPT */
        }
    }

    /**
     *
     * @param a_vector Vector
     * @param a_x int
     * @param a_y int
     */
    private void swap(Vector a_vector, int a_x, int a_y)
    {
        Object l_temp = a_vector.get(a_x);
        a_vector.set(a_x, a_vector.get(a_y));
        a_vector.set(a_y, l_temp);
    }

/**
 * Convert String of comma separated numerical values to
 * array of integers
 *
 * @param a_numString value represented as string
 * @return and array of integers
 */
    private int[] toNums(String a_numString)
    {
        Vector l_result = new Vector();

        // Pieces are split on commas and trimmed. Empty pieces such as in "1,,2" or a trailing
        // comma are skipped, so "1, 2," yields [1, 2].
        StringTokenizer l_tokenizer = new StringTokenizer(a_numString, ","); /* NOJPT */

        while (l_tokenizer.hasMoreTokens())
        {
            String l_str = l_tokenizer.nextToken().trim();
            if (l_str.length() != 0)
            {
                l_result.add(Integer.valueOf(l_str));
            }
        }

        int l_size = l_result.size();

        int[] l_integers = new int[l_size];
        for (int i = 0;i < l_size;i++)
        {
            l_integers[i] = ((Integer)l_result.get(i)).intValue();
        }
        
        return(l_integers);
    }
    

	/*
	 * Write custom targets file
	 */
	protected void writeCustomTargets(HashMap a_customTargets) throws TargetCmdException
	{
		try
		{
			TargetManager.getInstance().writeCustomTargets(a_customTargets);
		}
		catch (IOException e)
		{
			// The IOException is kept as the cause under a localized write-error message.
			throw new TargetCmdException(s_bundle.getMessage(CliMsgID.CUSTOM_TARGETS_WRITE_ERR, false), e);
		}
	}
}
