import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JOptionPane;

/**
 * Patch installer configured by the config.patch resource bundle. The bundle lists the files to
 * replace, their source directory, and the external command used to query and record patch
 * entries.
 */
public class WelcomeView extends WelcomeFrame {

  // logging constants for debug/error reporting
  private static final String CLASSNAME = "WelcomeView:: ";
  // load resources from your properties file
  private static ResourceBundle myResources;
  private String patchID;
  private String[] fileNames;
  private String sunmcDir, sourceDir, destDir;
  private String args = "/K";
  /**
   * Set to true by getPatchID when the recorded entry equals this patch's ID; the window then
   * offers uninstall instead of install.
   */
  private boolean patchInstalled = false;

  /**
   * loadPatchProps must run first because getPatchID reads myResources. getPatchID may end the
   * process before the window is ever shown.
   */
  public WelcomeView() {
    // hide the progress bar until the installation starts
    InstallProgressBar.setVisible(false);
    // load the resources from your properties file
    loadPatchProps();
    getPatchID();
    if (patchInstalled == true) {
                // The button's name, not its localized label, selects the install or uninstall
                // path in InstallButton_actionPerformed.
                InstallButton.setName("uninstall");
                InstallButton.setText(myResources.getString("uninstallButton"));
                JTextArea1.setText(myResources.getString("uninstallMessage"));
    } else {
                InstallButton.setName("Install");
                InstallButton.setText(myResources.getString("installButton"));
                JTextArea1.setText(myResources.getString("installMessage"));
    }
    setExitMessage(myResources.getString("exitMessage"));
  }

  // add main logic to your button click
  void InstallButton_actionPerformed(java.awt.event.ActionEvent event)
  {
          InstallProgressBar.setVisible(true);
          // check to see if you can find all the patch files; only install needs them
          final boolean sourceFound = checkSourceDir();
          final boolean sunmcFound = getSunmcDir();  //get the SunMC location
	  // Only InstallButton is routed to this handler by SymAction, so the cast holds.
	  JButton button = (JButton)event.getSource();
	  if (button.getName().equals("Install")) {
		  SwingWorker worker = new SwingWorker()
			{
				public Object construct()
				{
					// backup existing files, delete existing files, then copy new files to sunmc directory
					if (sourceFound && sunmcFound && backupOldFiles() && deleteOldFiles()) {
					boolean successfullyCopied = copyNewFiles();
						if (successfullyCopied) {
							InstallButton.setEnabled(false);
							// The patch entry is recorded only after every file has been copied.
							setPatchID();
					}
					return new Boolean(successfullyCopied);
					} else {
						return new Boolean(false);
					}
				}
			};
	  	  worker.start();
		} else {
		        SwingWorker worker = new SwingWorker()
			{
				public Object construct()
				{
					// delete existing files, then restore the backed-up files to sunmc directory
					if (sunmcFound && deleteOldFiles()) {
					boolean successfullyCopied = copyBackupFiles();
						if (successfullyCopied) {
							InstallButton.setEnabled(false);
							// Rolls the recorded entry back only after all backups were restored.
							deletePatchID();
					}
					return new Boolean(successfullyCopied);
					} else {
						return new Boolean(false);
					}
				}
			};
	  	  worker.start();
	}
  }


  /**
   * A missing bundle prints the stack trace and exits with status -1.
   */
  void loadPatchProps() {
    try {
      // Load Locale & Resource Bundle -- for localization
      myResources = ResourceBundle.getBundle("config.patch", Locale.getDefault());
    }
    catch (MissingResourceException e) {
      e.printStackTrace();
      System.exit(-1);
    }

    // locate and save patch specific values in
    // your properties file
    fileNames = listToArray(myResources.getString("filenames"));
  }

  /** checkSourceDir.
  Search the current working directory to ensure all patch files can be found */
  boolean checkSourceDir() {
    boolean found = true;
    File possibleFile;
    // ensure all files are found
    for (int i = 0; i < fileNames.length; i++ ) {
      // Each file is expected at ./<sourceDir>/<name>. A missing file is reported and the loop goes
      // on, so that every missing file is shown; false is returned afterwards.
      possibleFile = new File("." + File.separator + myResources.getString("sourceDir") + File.separator + fileNames[i]);
      if ( !(possibleFile.exists()) ) {
        JOptionPane.showMessageDialog(this, myResources.getString("sourceNotFound") + possibleFile.toString(), "Error", JOptionPane.ERROR_MESSAGE);
        found = false;
      }
      // Assigned only inside the loop, so with an empty file list sourceDir stays null.
      sourceDir = "." + File.separator + myResources.getString("sourceDir");
    }

    return found;
  }
  // checkSourceDir.

  /** getSunmcDir.
  Get the SunMC Installation Directory using the configured query command */
  boolean getSunmcDir() {
    // determine SunMC location
    String[] output = runCommand(myResources.getString("exeFile") + " " + myResources.getString("queryCommand") + " Path", true);
    // Only the first output line is taken as the directory. Otherwise sunmcDir keeps its previous
    // value and false is returned.
    if ((output.length > 0) && (output[0] != null) && (!output[0].trim().equals(""))) {
        // ensure the installation directory is not null!
        sunmcDir = output[0];
        return true;
    } else {
      JOptionPane.showMessageDialog(this, myResources.getString("locationNotFound"), "Error", JOptionPane.ERROR_MESSAGE);
      return false;
    }
  }
  // getSunmcDir.

  void setPatchID() {
    // record the patchID
    runCommand(myResources.getString("exeFile") + " " + myResources.getString("addEntryCommand") + " " + myResources.getString("patchName") + " " + myResources.getString("patchID"), true);
  }

  /**
   * Example: patchID "3" records entry 2; patchID "1" gives 0, so the entry is removed. A
   * non-numeric patchID throws NumberFormatException.
   */
  void deletePatchID() {
    // roll the recorded patchID back, or remove the entry if no earlier patch exists
    int previousPatchID = Integer.parseInt(myResources.getString("patchID")) - 1;
    if ( previousPatchID > 0 ) {
        runCommand(myResources.getString("exeFile") + " " + myResources.getString("addEntryCommand") + " " + myResources.getString("patchName") + " " + previousPatchID, true);
    } else {
        runCommand(myResources.getString("exeFile") + " " + myResources.getString("removeEntryCommand") + " " + myResources.getString("patchName"), true);
    }

  }

  /**
   * A higher installed number shows a message and then exits with status 0 whatever the answer. An
   * equal number switches to uninstall mode. A lower number, or no output, leaves install mode.
   */
  void getPatchID() {
    // check whether a patch entry already exists
    String[] output = runCommand(myResources.getString("exeFile") + " " + myResources.getString("queryCommand") + " " + myResources.getString("patchName"), true);
    if ((output.length > 0) && (output[0] != null) && (!output[0].trim().equals(""))) {
        // exit if a newer patch is installed, offer uninstall if this patch is installed
        int installedPatchNumber = Integer.parseInt(output[0]);
        int patchNumber = Integer.parseInt(myResources.getString("patchID"));
        String exitMess = myResources.getString("exitMess") + " "
        + myResources.getString("patchName") + "-" + installedPatchNumber
        + "\n" + myResources.getString("reasonMess");
        if ( installedPatchNumber > patchNumber ) {
          try {
            JOptionPane.showConfirmDialog(this, exitMess, "Exit?", // NOI18N
              JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE);
              setVisible(false);
              dispose();
              System.exit(0);
          }
          catch (Exception e) {
            e.printStackTrace();
          }
        } else if ( installedPatchNumber == patchNumber ) {
          patchInstalled = true;
        }
    }
  }




  /**
   * Runs the single step in the background; the returned Boolean is not read here.
   */
  public void doBackupOldFiles() {

	SwingWorker worker = new SwingWorker()
		{
			public Object construct()
			{
  	   			return new Boolean( backupOldFiles() );
			}
		};
	  worker.start();

  }

  public void doDeleteOldFiles() {

	SwingWorker worker = new SwingWorker()
		{
			public Object construct()
			{
  	   			return new Boolean( deleteOldFiles() );
			}
		};
	  worker.start();
  }

  public void doCopyNewFiles() {

	SwingWorker worker = new SwingWorker()
		{
			public Object construct()
			{
  	   			return new Boolean( copyNewFiles() );
			}
		};
	  worker.start();
  }


  /**
   * Backup name example: lib.jar with patchName P and patchID 2 becomes
   * <sunmcDir>/lib.jar.bak.P-2. Files not present in the installation are not backed up.
   */
  public boolean backupOldFiles() {

	  //backup the files in the sunmc location
	String sunmcFile, bakSunmcFile;
	  for (int i = 0; i < fileNames.length; i++) {
		  boolean replace = true;
		  sunmcFile = sunmcDir + File.separator + fileNames[i];
		  bakSunmcFile = sunmcFile + ".bak." + myResources.getString("patchName") + "-" + myResources.getString("patchID");
		  File sFile = new File(sunmcFile);
		  File bFile = new File(bakSunmcFile);
		  if (! sFile.exists()) {
		  	replace = false;
		        sFile = new File(sourceDir + File.separator + fileNames[i]);
		  }
		  try {  //copy old sunmc files
                  	// copyFile takes the destination first, so this writes the backup from the
                  	// installed file.
                  	if ( replace != false && (!copyFile(bFile, sFile)) ) {
                                         JOptionPane.showMessageDialog(this,"Could NOT backup files !\n" + sunmcFile, "Error", JOptionPane.ERROR_MESSAGE);
                                         return false;
			}
		  } catch (IOException ioe) {
			  JOptionPane.showMessageDialog(this,"Backup files FAILED!\n" + sunmcFile, "Error", JOptionPane.ERROR_MESSAGE);
			  return false;
		  }
	  }
	  return true;
  }

  public boolean deleteOldFiles() {
    String sunmcFile;

	  // remove the files in the sunmc location
	  for (int i = 0; i < fileNames.length; i++) {
		  sunmcFile = sunmcDir + File.separator + fileNames[i];
		  File sFile = new File(sunmcFile);
		  try {
			  // File.delete signals failure by returning false rather than throwing; a file it cannot
			  // delete, such as one that is not there, is skipped and the loop goes on.
			  boolean success = sFile.delete();
			  if ( !success ) {
				  continue;
			  }
		  } catch (Exception ex) {
			  JOptionPane.showMessageDialog(this,"Delete files FAILED!\n" + sunmcFile, "Error", JOptionPane.ERROR_MESSAGE);
			  return true;
		  }
	  }
	  return true;
  }

  public boolean copyBackupFiles() {

    // restore the backed-up files to the sunmc location
    String sunmcFile, bakSunmcFile;
	  for (int i = 0; i < fileNames.length; i++) {
		  sunmcFile = sunmcDir + File.separator + fileNames[i];
		  // This name must match the one built in backupOldFiles, or no backup will be found.
		  bakSunmcFile = sunmcDir + File.separator + fileNames[i] + ".bak." + myResources.getString("patchName") + "-" + myResources.getString("patchID");
		  boolean replace = true;
		  File sFile = new File(sunmcFile);
		  File bFile = new File(bakSunmcFile);
		  // No backup means the file was not installed before the patch. Nothing is copied, so the
		  // file deleted by deleteOldFiles stays removed, and replace=false keeps the source file
		  // from being deleted below.
		  if (! bFile.exists()) {
		        bFile = new File(sourceDir + File.separator + fileNames[i]);
		  	replace = false;
		  }
		  try {  //restore old sunmc files
                  	  if ( replace != false && (!copyFile(sFile, bFile)) ) {
                          	  JOptionPane.showMessageDialog(this,myResources.getString("copyFailed") + bFile.toString(),"Error",JOptionPane.ERROR_MESSAGE);
                          	  return false;
			
			  }
                  } catch ( IOException ioe) {
                        JOptionPane.showMessageDialog(this,myResources.getString("copyFailed") + bFile.toString(),"Error",JOptionPane.ERROR_MESSAGE);
                        return false;
                  }
	  	  // set the progress bar here
	  	  int percent;
          	  // Integer division. With 3 files the bar shows 33%, 66%, and then 100% on the last
          	  // file. With more than 100 files, amount is 0 until the last file.
          	  int amount = 100 / fileNames.length;
	  	  // if we are at the last file of the array then complete
                  if (i == fileNames.length - 1) {
                          percent = 100;
                          InstallProgressBar.setValue(percent);
			  InstallProgressBar.setString(percent + "%");  
                          JOptionPane.showMessageDialog(this,myResources.getString("uninstallcomplete"),"Info",JOptionPane.INFORMATION_MESSAGE);
			  InstallProgressBar.setVisible(false);
                  } else {
                          percent = amount * (i+1);
                          InstallProgressBar.setValue(percent);
                          InstallProgressBar.setString(percent + "%");
                  }

		  try { // delete the backup files
                         // Removes the restored backup so a later install writes a fresh one.
                         if ( replace != false ) {
				 bFile.delete();
		         }
                  } catch ( Exception e ) {
                         JOptionPane.showMessageDialog(this,myResources.getString("copyFailed") + bakSunmcFile,"Error",JOptionPane.ERROR_MESSAGE);
                         return true;
			 
		  }
					
	  }
	  return true;

  }

  /**
   * Overwrites each installed file with the copy from sourceDir, stopping at the first failure.
   * Files already copied stay replaced.
   */
  public boolean copyNewFiles() {

	  // copy the new files to the sunmc location
	  String sunmcFile, patchFile;
	  for (int i = 0; i < fileNames.length; i++) {
                  sunmcFile = sunmcDir + File.separator + fileNames[i];
                  patchFile = sourceDir + File.separator + fileNames[i];
                  File sFile = new File(sunmcFile);
                  File pFile = new File(patchFile);
                  try {  //copy new modified files
                         if ( !copyFile(sFile, pFile) ) {
                                         JOptionPane.showMessageDialog(this,myResources.getString("copyFailed") + pFile.toString(),"Error",JOptionPane.ERROR_MESSAGE);
                                         return false;
                         }
                  } catch ( IOException ioe) {
                        JOptionPane.showMessageDialog(this,myResources.getString("copyFailed") + pFile.toString(),"Error",JOptionPane.ERROR_MESSAGE);
                        return false;
                  }
		  // set the progress bar here
		  int percent;
	          int amount = 100 / fileNames.length;
		  // if we are at the last file of the array then complete 
                  if (i == fileNames.length - 1) {
			  percent = 100;
	  		  InstallProgressBar.setValue(percent);
			  InstallProgressBar.setString(percent + "%");  
			  JOptionPane.showMessageDialog(this,myResources.getString("complete"),"Info",JOptionPane.INFORMATION_MESSAGE);
			  InstallProgressBar.setVisible(false);
		  } else {
                          percent = amount * (i+1);
			  InstallProgressBar.setValue(percent);
	 		  InstallProgressBar.setString(percent + "%");
		  }
	  }
	  return true;

   }

    /**
     * listToArray.
     * returns a String array of the comma delimited Properties list
     */
    private String[] listToArray(String input) {
        String value;
        Vector tokens = new Vector();

        StringTokenizer t = new StringTokenizer(input, ",");
        while ( t.hasMoreTokens() )
        {
            value = t.nextToken();
            // collect the token
            tokens.addElement(value);            }

         String[] out = new String[tokens.size()];
         tokens.copyInto(out);
         return out;
    }

    /**
     * Runtime.exec(String) splits the command on whitespace, so a configured value containing
     * spaces becomes several arguments. readStdout picks stdout (true) or stderr (false). Any
     * exception yields an empty array, which callers treat as no output.
     */
    public String[] runCommand(String command, boolean readStdout)
    {
		
		try {
			String[] out;

			Process process = Runtime.getRuntime().exec(command);

			if (readStdout) {
				out = readStream(new InputStreamReader(process.getInputStream()));
			} else {
				out = readStream(new InputStreamReader(process.getErrorStream()));
			}
		    return out;
		} catch (Exception e) {
			return new String[0];
		}

    }

    /**
     * Reads every line until end of stream, and the reader is closed in finally. If the
     * BufferedReader was never created, input is null and the close fails, but that failure is
     * swallowed.
     */
    public String[] readStream(Reader reader) throws Exception
    {
		String line = null;
		Vector lines = new Vector();
		BufferedReader input = null;
		try {
			input = new BufferedReader( reader );
			while ( (line=input.readLine()) != null ) {
				lines.addElement(line);
			}
		} catch ( Exception e ) {
			throw new Exception(e.getMessage());
		} finally {
			try {
				input.close();
			} catch ( Exception e ) {
				; //Closing, who cares if it fails
			}
		}

	String[] output = new String[lines.size()];
    	lines.copyInto(output);
    	return output;
	}

  /**
   * The destination comes first, and it is truncated on open. A missing source throws
   * FileNotFoundException before the try; false is returned only when that exception occurs inside
   * the copy loop.
   */
  public boolean copyFile(File destFile, File origFile) throws IOException {
     InputStream in;
     OutputStream out;
     byte[] buf = new byte[512];
     int len;

     in = new FileInputStream(origFile);
     try {
       out = new FileOutputStream(destFile);
     } catch (IOException ex) {
       in.close();
       throw ex;
     }
     boolean result = true;

     try {
       while( (len=in.read(buf)) != -1 ) {
          out.write(buf,0,len);
       }
     } catch (FileNotFoundException ex) {
       System.out.println("File Not Found: " + origFile);
       System.out.println(ex.getMessage());
       result = false;
     } finally {
       try {
         in.close();
       } finally {
         out.close();
       }
     }
     return result;
   }

  public static void main(String[] args) {
        new WelcomeView().setVisible(true);
  }

} // WelcomeView
