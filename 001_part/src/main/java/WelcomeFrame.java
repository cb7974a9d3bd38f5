/*
 * Builds a fixed-size Swing window: an image button on the west, a three-row centre with a message
 * area and a progress bar, and Install and Exit buttons on the south. Closing the window and
 * pressing Exit both go through one confirmation dialog, and answering yes ends the JVM. Install
 * is dispatched to an empty method that a subclass can override. addNotify enlarges the frame
 * once, so the 488x370 size set in the constructor becomes the content area and not the outer
 * frame.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextArea;

public class WelcomeFrame extends JFrame {
    public WelcomeFrame() {
        setTitle("Sun Management Center 3.0 Patch Installer");
        // The close box does nothing by itself, so closing goes only through SymWindow to the
        // confirmation dialog; without this the window would hide even when the user answers No.
        setDefaultCloseOperation(javax.swing.JFrame.DO_NOTHING_ON_CLOSE);
        getContentPane().setLayout(new BorderLayout(0,0));
        setSize(488,370);
        setVisible(false);
        MainPanel.setLayout(new BorderLayout(0,0));
        getContentPane().add("Center", MainPanel);
        NorthPanel.setLayout(new FlowLayout(FlowLayout.CENTER,5,5));
        MainPanel.add("North", NorthPanel);
        NorthPanel.setBackground(new Color(204,204,204));
        WestPanel.setLayout(new FlowLayout(FlowLayout.CENTER,5,5));
        MainPanel.add("West", WestPanel);
        WestPanel.setBackground(new Color(204,204,204));
        ImageButton.setBorderPainted(false);
        WestPanel.add(ImageButton);
        SouthPanel.setLayout(new FlowLayout(FlowLayout.CENTER,5,5));
        MainPanel.add("South", SouthPanel);
        SouthPanel.setBackground(new Color(204,204,204));
        InstallButton.setText("Install");
        InstallButton.setActionCommand("Next");
        SouthPanel.add(InstallButton);
        ExitButton.setText("  Exit  ");
        ExitButton.setActionCommand("Exit");
        SouthPanel.add(ExitButton);
        EastPanel.setLayout(new FlowLayout(FlowLayout.CENTER,5,5));
        MainPanel.add("East", EastPanel);
        EastPanel.setBackground(new Color(204,204,204));
        // Three equal rows: the message, the empty CenterPanel2 as a spacer, and the progress bar.
        CenterPanel.setLayout(new GridLayout(3,1,0,0));
        MainPanel.add("Center", CenterPanel);
        CenterPanel.setBackground(new Color(204,204,204));
        CenterPanel1.setLayout(new BorderLayout(0,0));
        CenterPanel.add(CenterPanel1);
        JTextArea1.setText("Welcome to SunMC3.0 Patch Installer");
        JTextArea1.setLineWrap(true);
        JTextArea1.setEditable(false);
        CenterPanel1.add("Center", JTextArea1);
        JTextArea1.setBackground(new Color(204,204,204));
        JTextArea1.setFont(new Font("Dialog", Font.BOLD, 12));
        CenterPanel2.setLayout(new FlowLayout(FlowLayout.CENTER,5,5));
        CenterPanel.add(CenterPanel2);
        CenterPanel3.setLayout(new FlowLayout(FlowLayout.CENTER,5,5));
        CenterPanel.add(CenterPanel3);
        InstallProgressBar.setStringPainted(true);
        CenterPanel3.add(InstallProgressBar);
        ImageButton.setIcon(imageIcon1);
        
        // Listeners are attached only after every component exists, because SymAction compares
        // event sources against the button fields.
        SymWindow aSymWindow = new SymWindow(this);
        this.addWindowListener(aSymWindow);
        SymAction lSymAction = new SymAction();
        InstallButton.addActionListener(lSymAction);
        ExitButton.addActionListener(lSymAction);
    }

    public WelcomeFrame(String sTitle) {
        this();
        setTitle(sTitle);
    }


    /**
     * The size is read before super.addNotify, since the insets are only known once the peer
     * exists. With left and right insets of 4, a top of 23, a bottom of 4 and no menu bar, 488x370
     * becomes 496x397.
     */
    public void addNotify() {
        // Record the size of the window prior to calling parents addNotify.
        Dimension size = getSize();
        
        super.addNotify();
        
        // The flag stops the size growing again if addNotify runs a second time, for example after
        // dispose and a later show.
        if (frameSizeAdjusted)
            return;
        frameSizeAdjusted = true;
        
        // Adjust size of frame according to the insets and menu bar
        JComponent menuBar = getRootPane().getJMenuBar();
        int menuBarHeight = 0;
        if (menuBar != null)
            menuBarHeight = menuBar.getPreferredSize().height;
        Insets insets = getInsets();
        setSize(insets.left + insets.right + size.width, insets.top + insets.bottom + size.height + menuBarHeight);
    }
    
    // Used by addNotify
    boolean frameSizeAdjusted = false;
    
    JPanel MainPanel = new JPanel();
    JPanel NorthPanel = new JPanel();
    JPanel WestPanel = new JPanel();
    JButton ImageButton = new JButton();
    JPanel SouthPanel = new JPanel();
    JButton InstallButton = new JButton();
    JButton ExitButton = new JButton();
    JPanel EastPanel = new JPanel();
    JPanel CenterPanel = new JPanel();
    JPanel CenterPanel1 = new JPanel();
    JTextArea JTextArea1 = new JTextArea();
    JPanel CenterPanel2 = new JPanel();
    JPanel CenterPanel3 = new JPanel();
    JProgressBar InstallProgressBar = new JProgressBar();
    /**
     * The path is relative, so it is resolved against the process working directory.
     */
    ImageIcon imageIcon1 = new ImageIcon("images/sunmcInstall.gif");
    
    /**
     * exitApplication reads this field on each call, so a new message set through setExitMessage
     * applies to later dialogs.
     */
    String     exitMessage   = "Exit Patch Installer?";  
    void setExitMessage(String msg) {
            exitMessage = msg;
    }
    
    /**
     * The method beeps, then asks a yes/no question. Yes hides and disposes the frame and exits
     * with status 0. No, or closing the dialog, leaves the window open. Any exception is
     * swallowed.
     */
    void exitApplication() {
            try {
                    // Beep and then confirm exit       
                    Toolkit.getDefaultToolkit().beep();
                    if (JOptionPane.showConfirmDialog(this, exitMessage, "Exit?", // NOI18N
                            JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {
                        setVisible(false);
                        dispose();
                        System.exit(0);
                    }
            }
            catch (Exception e) {
            }
    }
    
    /**
     * Static, so it reaches the frame only through the reference held here. Only closing events
     * whose source is that frame are forwarded.
     */
    static class SymWindow extends java.awt.event.WindowAdapter {
        private final WelcomeFrame frame;
        SymWindow(WelcomeFrame adaptee) {
            frame = adaptee;
        }
        public void windowClosing(java.awt.event.WindowEvent event) {
            if (event.getSource() == frame)
                frame.WelcomeFrame_windowClosing(event);
        }
    }

    void WelcomeFrame_windowClosing(java.awt.event.WindowEvent event) {
        WelcomeFrame_windowClosing_Interaction1();
    }

    void WelcomeFrame_windowClosing_Interaction1() {
        try {
            exitApplication();
        }
        catch (Exception e) {
        }
    }

    /**
     * A single instance serves both buttons and tells them apart by source identity. A source that
     * is neither button is ignored.
     */
    class SymAction implements java.awt.event.ActionListener {
        public void actionPerformed(java.awt.event.ActionEvent event) {
            Object object = event.getSource();
            if (object == InstallButton)
                InstallButton_actionPerformed(event);
            else if (object == ExitButton)
                ExitButton_actionPerformed(event);
        }
    }

    /**
     * Empty here, so Install does nothing unless a subclass overrides this method. SymAction calls
     * it through normal virtual dispatch.
     */
    void InstallButton_actionPerformed(java.awt.event.ActionEvent actionEvent) {
    }

    /**
     * Exit takes the same confirmation path as the window's close box.
     */
    void ExitButton_actionPerformed(java.awt.event.ActionEvent actionEvent) {
        WelcomeFrame_windowClosing_Interaction1();
    }
}
