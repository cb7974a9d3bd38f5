/*
 * Tests WelcomeView by clicking its install button on the event thread, answering the option pane
 * it shows, and then checking the files and the patchreg stub. Before each test a temporary
 * console folder gets a file named by the "filenames" key holding "old". The stub's Path entry is
 * pointed at that folder and the patch entry is removed, so every view starts in its install
 * state. answerDialog polls for a showing JDialog, answers it and drains the event queue, and
 * registry reads the first line the stub prints. A view built after the entry is written is
 * expected to offer uninstall.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.ResourceBundle;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Drives WelcomeView through its buttons with the shipped config.patch and stubs/patchreg, whose
 * entries Surefire keeps under target/. Each test installs into a folder of its own.
 */
public class WelcomeViewTest {

  /**
   * Resolves config/patch on the classpath; its keys give the expected texts, the installed file
   * name and the patch ID.
   */
  private static final ResourceBundle config = ResourceBundle.getBundle("config.patch");
  private static final String patchName = config.getString("patchName");

  @Rule
  public TemporaryFolder temp = new TemporaryFolder();
  /**
   * The file an install replaces; its content "old" shows whether it was replaced or restored.
   */
  private File installed;
  private WelcomeView view;

  @Before
  public void installFolder() throws Exception {
    File dir = temp.newFolder("console");
    installed = new File(dir, config.getString("filenames"));
    Files.write(installed.toPath(), "old".getBytes());
    // Path locates the install folder, and dropping the patch entry makes the view offer install.
    registry("add", "Path", dir.getPath());
    registry("remove", patchName);
  }

  @After
  public void closeWindow() {
    // view is still null if a test fails before building one.
    if (view != null)
      view.dispose();
  }

  @Test
  public void installThenUninstallReplacesThenRestoresTheFile() throws Exception {
    view = new WelcomeView();
    assertEquals("Install", view.InstallButton.getName());
    assertEquals(config.getString("installButton"), view.InstallButton.getText());
    assertEquals(config.getString("installMessage"), view.JTextArea1.getText());
    click(view);
    // The entry may appear only after the dialog is answered, so waitForEntry polls for it instead
    // of reading it once.
    assertEquals(config.getString("complete"), answerDialog(JOptionPane.OK_OPTION));
    waitForEntry(config.getString("patchID"));
    assertFalse(view.InstallButton.isEnabled());
    // The backup is named installed path + ".bak." + patchName + "-" + patchID.
    File backup = new File(installed + ".bak." + patchName + "-" + config.getString("patchID"));
    assertEquals("old", new String(Files.readAllBytes(backup.toPath())));
    // The installed file must match, byte for byte, the jar built by the 002_main module.
    assertArrayEquals(Files.readAllBytes(new File("../002_main/target/console.jar").toPath()),
        Files.readAllBytes(installed.toPath()));
    view.dispose();

    view = new WelcomeView();
    assertEquals("uninstall", view.InstallButton.getName());
    assertEquals(config.getString("uninstallButton"), view.InstallButton.getText());
    assertEquals(config.getString("uninstallMessage"), view.JTextArea1.getText());
    click(view);
    assertEquals(config.getString("uninstallcomplete"), answerDialog(JOptionPane.OK_OPTION));
    // The stub prints nothing once the entry is gone, and registry turns that into "".
    waitForEntry("");
    assertEquals("old", new String(Files.readAllBytes(installed.toPath())));
    assertFalse(backup.exists());
  }

  @Test
  public void installWithoutInstallFolderOrPatchFileChangesNothing() throws Exception {
    // Without a Path entry the view has no install folder to find.
    registry("remove", "Path");
    view = new WelcomeView();
    click(view);
    assertEquals(config.getString("locationNotFound"), answerDialog(JOptionPane.OK_OPTION));
    view.dispose();

    registry("add", "Path", installed.getParent());
    File source = new File("../002_main/target/console.jar");
    File aside = new File(source + ".aside");
    // Moving the source jar aside leaves the patch file missing, and the finally block puts it
    // back so later tests still find it.
    assertTrue(source.renameTo(aside));
    try {
      view = new WelcomeView();
      click(view);
      assertTrue(answerDialog(JOptionPane.OK_OPTION).startsWith(config.getString("sourceNotFound")));
      Thread.sleep(1000); // an install that went on would delete the installed file by now
    } finally {
      aside.renameTo(source);
    }
    // No entry and an unchanged file show the install stopped at the dialog.
    assertEquals("", registry("query", patchName));
    assertEquals("old", new String(Files.readAllBytes(installed.toPath())));
  }

  @Test
  public void backupThatCannotBeWrittenOrReadStopsInstallAndUninstall() throws Exception {
    // A directory at the backup's path can be neither written nor read as a file, which blocks
    // both install and uninstall.
    assertTrue(new File(installed + ".bak." + patchName + "-" + config.getString("patchID")).mkdir());
    view = new WelcomeView();
    click(view);
    assertTrue(answerDialog(JOptionPane.OK_OPTION).startsWith("Backup files FAILED!"));
    Thread.sleep(1000); // an install that went on would replace the installed file by now
    assertEquals("old", new String(Files.readAllBytes(installed.toPath())));
    assertEquals("", registry("query", patchName));
    view.dispose();

    // Writing the entry by hand makes the next view uninstall, which then has to read that
    // directory as its backup.
    registry("add", patchName, config.getString("patchID"));
    view = new WelcomeView();
    click(view);
    assertTrue(answerDialog(JOptionPane.OK_OPTION).startsWith(config.getString("copyFailed")));
    Thread.sleep(1000); // an uninstall that went on would roll the entry back by now
    assertEquals(config.getString("patchID"), registry("query", patchName));
  }

  @Test
  public void closeBoxAnsweredNoKeepsTheWindow() throws Exception {
    final WelcomeView frame = new WelcomeView();
    view = frame;
    frame.setVisible(true);
    // Sending WINDOW_CLOSING later on the event thread lets this thread reach answerDialog while
    // the confirm dialog is up.
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
      }
    });
    assertEquals(config.getString("exitMessage"), answerDialog(JOptionPane.NO_OPTION));
    // Answering No must leave the frame displayable, that is, not disposed.
    assertTrue(frame.isDisplayable());
  }

  /** Clicks the install button on the event thread, as a user's click comes. */
  private static void click(final WelcomeView view) {
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        view.InstallButton.doClick();
      }
    });
  }

  /** Waits for the showing option pane, answers it, lets its caller go on, returns its message. */
  private static String answerDialog(final int answer) throws Exception {
    // Tries 200 times at 50 ms apart, about ten seconds, before failing.
    for (int tries = 0; tries < 200; tries++) {
      Window[] windows = Window.getWindows();
      for (int i = 0; i < windows.length; i++) {
        if (windows[i] instanceof JDialog && windows[i].isShowing()) {
          // This relies on the pane being the content pane's first child, as
          // JOptionPane.createDialog lays it out.
          final JOptionPane pane = (JOptionPane) ((JDialog) windows[i]).getContentPane().getComponent(0);
          SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
              // Setting the value closes the dialog and becomes the answer its caller receives.
              pane.setValue(Integer.valueOf(answer));
            }
          });
          // This empty task runs only after the events queued by closing the dialog have been
          // handled.
          SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
            }
          });
          return (String) pane.getMessage();
        }
      }
      Thread.sleep(50);
    }
    fail("no dialog was shown");
    return null;
  }

  /**
   * Polls for about ten seconds, then asserts so that a timeout reports the last value seen.
   */
  private static void waitForEntry(String expected) throws Exception {
    for (int tries = 0; tries < 200 && !registry("query", patchName).equals(expected); tries++)
      Thread.sleep(50);
    assertEquals(expected, registry("query", patchName));
  }

  /** Runs stubs/patchreg and returns the first line it prints, or "". */
  private static String registry(String... args) throws Exception {
    // Two extra slots hold "sh" and the script, so ("add", "Path", dir) runs as sh
    // ../stubs/patchreg add Path dir.
    String[] command = new String[args.length + 2];
    command[0] = "sh";
    command[1] = "../stubs/patchreg";
    System.arraycopy(args, 0, command, 2, args.length);
    Process process = new ProcessBuilder(command).start();
    String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
    // Waiting for exit means the stub's change is done before the next call.
    process.waitFor();
    return line == null ? "" : line;
  }
}
