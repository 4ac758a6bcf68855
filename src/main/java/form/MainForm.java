/*
 * Starts the program on the Swing event thread with one frame whose content pane is a desktop
 * holding a single Aging internal frame.
 */
package form;

import form.report.Aging;

import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/** The program's main window, showing the Aging report. */
public class MainForm {

    public static void main(String[] args) {
        SwingUtilities.invokeLater(() -> {
            JFrame frame = new JFrame("Accounting");
            JDesktopPane desktop = new JDesktopPane();
            Aging aging = new Aging();
            aging.setTitle("Aging");
            // Code that locates the screen takes the desktop's first internal frame, so Aging must
            // stay the first one added.
            desktop.add(aging);
            aging.setVisible(true);
            frame.setContentPane(desktop);
            frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            frame.setSize(1000, 700);
            frame.setVisible(true);
        });
    }
}
