package oracle.sysman.ccr.collector.cli;

import java.io.BufferedReader;
import java.io.IOException;

import oracle.sysman.ccr.common.exception.CCRException;

/**     
 * Abstract base class for all the command line operations of the Collector      
 */ 

public abstract class CollectorCliCmd
{
		private boolean m_bFeedBackNeeded = true;
		
		/**
		 * Executes a Collector CLI command
		 */
		public abstract void executeCommand(String args[]) throws CCRException;

		/**
		 * Returns true if this command indicates to the user if the performed operation has been
		 * successful or not		 
		 */
		public boolean feedbackNeeded()
		{
			return m_bFeedBackNeeded;
		}
		
		/**
		 * Helper function to read a string from the command line
		 */
		protected static String readString(BufferedReader bufferedreader) throws InterruptException
		{
			String s = "";
			try
			{
				s = bufferedreader.readLine();
				if(s == null || s.equals(""))
					throw new InterruptException("");
			}
			catch(IOException _ex) { }
			return s;
		}
		
		/**
		 * Sets whether this command reports the outcome of the operation to the user
		 */
		protected void setFeedbackNeeded(boolean m_bFeedBackNeeded)
		{
			this.m_bFeedBackNeeded = m_bFeedBackNeeded;
		}		
}
