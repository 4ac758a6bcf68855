/*
 * Loads a JasperReports design from the classpath, compiles it, fills it from a Swing table model
 * with the given parameters, and opens the result in a viewer window. Each call compiles the
 * design again. A missing resource or an I/O failure while reading it comes out as a JRException.
 */
package common;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import javax.swing.table.TableModel;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.data.JRTableModelDataSource;
import net.sf.jasperreports.view.JasperViewer;

public class ReportLoader {

    /** Fills the report design /reports/NAME.jrxml with the parameters and the table's rows, and shows it. */
    public static void loadReport(String name, Map parameters, TableModel model) throws JRException {
        JasperPrint print;
        // The stream stays open while compiling and filling, and try-with-resources closes it
        // afterwards.
        try (InputStream design = ReportLoader.class.getResourceAsStream("/reports/" + name + ".jrxml")) {
            if (design == null) {
                throw new JRException("Report not found: " + name);
            }
            print = JasperFillManager.fillReport(
                    JasperCompileManager.compileReport(design), parameters, new JRTableModelDataSource(model));
        } catch (IOException e) {
            throw new JRException(e);
        }
        // Passing false means closing the viewer does not exit the program.
        JasperViewer.viewReport(print, false);
    }
}
