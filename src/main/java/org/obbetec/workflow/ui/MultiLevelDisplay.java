/*
 * A Swing panel that shows a command set with its nested sets expanded to a chosen depth, and
 * prints that drawing on a single page. Construction, setCommandSet and setMaxDepth all run
 * initialize, which loads file-based child sets through loadSetAtDepth and loadChild, has the
 * renderer build children to the same depth, then sizes the panel from the renderer's bounds. The
 * zoom scale feeds both the preferred size in setScale and the graphics transform in paint.
 * print() derives printScale from the chosen page format before the printer job calls back into
 * print(Graphics, PageFormat, int), which draws a header, corner marks and the scaled drawing.
 */
package org.obbetec.workflow.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.print.PrintService;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Copies;
import javax.print.attribute.standard.JobName;
import javax.print.attribute.standard.OrientationRequested;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.obbetec.antware.shared.exceptions.FileMarshalException;
import org.obbetec.antware.shared.util.ExceptionHandler;
import org.obbetec.antware.shared.util.Logger;
import org.obbetec.workflow.mapping.CommandSet;
import org.obbetec.workflow.mapping.CommandSetRoot;
import org.obbetec.workflow.mapping.IBaseCommand;
import org.obbetec.workflow.mapping.ICommandSet;
import org.obbetec.workflow.util.WorkflowUtils;

/**
 * This is a display wrapper that allows multiple levels of a command set
 * to be displayed.
 */
public class MultiLevelDisplay extends JPanel implements IDisplayTemplate {

    private static Logger logger = new Logger("org.obbetec.workflow.ui.MultiLevelDisplay");

    /**
     * A null set means an empty display: initialize then builds no renderer, and paint draws
     * nothing from it.
     */
    private ICommandSet set;
    private WorkflowEditor editor;
    /**
     * Number of nesting levels loaded and built below the top set; with 1, only the top set's
     * direct child sets are loaded.
     */
    private int maxDepth = 1;

    //the command renderer and root
    private SetRenderer renderer;

    //the top level fqdn
    private String topLevelFQDN;

    private List comps;

    private static double MAX_SCALE = 0.25;
    //the largest scale we will go to when printing
    private static double MAX_PRINT_SCALE = 0.5;

    /**
     * Written by print() just before the job runs and read by the page callback, so it only holds
     * a fitted value after print() has got past the page dialog.
     */
    private double printScale = 1.0;
    private double scale = 1.0;

    /**
     * The top-level directory comes from WorkflowEditor here, while the two-argument constructor
     * takes it directly and leaves editor null.
     */
    public MultiLevelDisplay(WorkflowEditor editor, ICommandSet set) {
        this.set = set;
        this.editor = editor;
        this.topLevelFQDN = WorkflowEditor.getTopLevelFQDN();
        this.initialize();

    }

    public MultiLevelDisplay(ICommandSet set, String topLevelFQDN) {
        this.set = set;
        this.topLevelFQDN = topLevelFQDN;
        this.initialize();
    }

    /**
     * Each call builds a fresh renderer from the current set and maxDepth, so it also serves as
     * the rebuild step for setCommandSet and setMaxDepth.
     */
    private void initialize() {
        this.setBackground(Color.WHITE);
        this.comps = new ArrayList();
        if (set == null) {
            // Empty bounds give a preferred size of 0 by 10, the same 10-pixel top margin added
            // when a set is present.
            Rectangle bounds = new Rectangle(0, 0);
            this.setPreferredSize(new Dimension((int) bounds.getWidth(),
                    (int) bounds.getHeight() + 10));
            return;
        }
        this.renderer = new SetRenderer(this.set);
        this.renderer.setViewExploded(true);
        this.renderer.setTopLevel(true);
        //make sure to create children up to the current max depth
        this.loadSetAtDepth(this.set, 0);
        // Loading runs before building so that file-based sets already have their child sets
        // attached when the renderer walks to the same maxDepth.
        this.renderer.buildChildrenToDepth(this.set, 0, maxDepth);

        Rectangle bounds = this.renderer.getBounds();
        // The renderer gets half the bounds width and a y of 10; for bounds 800 wide that is (400,
        // 10).
        this.renderer.initialize((int) (bounds.getWidth() / 2.0), 10);
        setPreferredSize(new Dimension((int) bounds.getWidth(), (int) bounds.getHeight() + 10));
    }

    /**
     * Walks depth first; each nested set is first replaced by its loaded child, and the walk
     * continues inside that child, so file contents are searched too. With maxDepth 1 the call at
     * depth 0 loads every direct child set and the recursive calls at depth 1 only log; with
     * maxDepth 0 nothing is loaded.
     */
    private void loadSetAtDepth(ICommandSet set, int depth) {
        if (logger.isFinerEnabled()) {
            logger.finer("Loading command set: " + set.getName()
                    + " at depth: " + depth);
        }
        if (depth < this.maxDepth) {
            Iterator iter = set.getCommandList().iterator();
            while (iter.hasNext()) {
                IBaseCommand cmd = (IBaseCommand) iter.next();
                // Only nested command sets are followed; other commands are skipped.
                if (cmd instanceof ICommandSet) {
                    ICommandSet cset = (ICommandSet) cmd;
                    cset = loadChild(cset);
                    loadSetAtDepth(cset, depth + 1);
                }
            }
        }
    }

    /**
     * Loads a command sets child using the command sets
     * filename as built using the top level fqdn.
     */
    public ICommandSet loadChild(ICommandSet pParentSet) {
        if (logger.isFinerEnabled()) {
            logger.finer("Loading child of command set: " + pParentSet.getName());
        }
        // The result defaults to the argument itself, so a set that is not file based, or one
        // whose file fails to unmarshal, is returned unchanged.
        ICommandSet childSet = pParentSet;
        if (pParentSet.isFileBased()) {
            if (logger.isFinerEnabled()) {
                logger.finer("Child set is file based.");
            }
            // A child attached earlier is reused without reading its file again, which matters
            // because initialize runs again on every depth or set change.
            if (pParentSet.isChildLoaded()) {
                if (logger.isFinerEnabled()) {
                    logger.finer("Child is already loaded.");
                }
                //the parent is already loaded and child is
                //the same as on the parent, this check is here
                //to avoid recursion when files are loaded
                childSet = pParentSet.getChild();

            } else {
                if (logger.isFinerEnabled()) {
                    logger.finer("Child is not loaded, will load child.");
                }
                // The template file takes precedence; the set's own file name is used only when no
                // template is given.
                String childFile = pParentSet.getTemplateFile();
                if (childFile == null) {
                    childFile = pParentSet.getFileName();
                }
                String absChildFile = childFile;
                String relChildFile = childFile;
                // For example a top-level directory of /flows and a child file of sub/a.xml give
                // /flows/sub/a.xml, while an absolute child path is used as is.
                if (!new File(childFile).isAbsolute()) {
                    // A relative file is resolved against the top-level directory, with a file
                    // separator added between the two when the directory lacks a trailing one.
                    absChildFile = WorkflowUtils.appendFileSeparator(this.topLevelFQDN) + childFile;
                }
                try {
                    CommandSetRoot childRoot = CommandSet.unmarshal(absChildFile);

                    //be sure to set the parent model to the child
                    //model to keep them in sync!
                    childSet = childRoot.getCommandSet();
                    childSet.setParent(pParentSet);
                    //set the child of the parent set to the child command set
                    pParentSet.setChild(childSet);
                } catch (Exception e) {
                    // The failure is reported through the handler and not rethrown, so the loading
                    // of sibling sets continues.
                    ExceptionHandler.handleException(e);
                }
            }
        }
        return childSet;
    }

    /**
     * Preferred size is the renderer bounds times the scale, with the 10-pixel margin scaled too:
     * bounds 800 by 590 at 0.5 give 400 by 300. revalidate lets an enclosing scroll pane pick up
     * the new size, and repaint redraws through paint with the new transform.
     */
    public void setScale(double scale) {
        logger.finer("Setting zoom scale to: " + scale);
        this.scale = scale;

        // With no set there is no renderer, and the bounds are empty as in initialize.
        Rectangle bounds = this.set == null ? new Rectangle(0, 0) : this.renderer.getBounds();

        int scaledWidth = (int) (scale * bounds.getWidth());
        int scaledHeight = (int) (scale * (bounds.getHeight() + 10));

        if (logger.isFinerEnabled()) {
            logger.finer("Scaled width: " + scaledWidth
                    + " height: " + scaledHeight);

        }

        this.setPreferredSize(new Dimension(scaledWidth, scaledHeight));
        revalidate();
        repaint();
    }

    public double getScale() {
        return scale;
    }

    //the total number of pages that would be printed
    public int getNumberOfPages() {
        return 1;
    }

    public PageFormat getPageFormat(int pageIndex) throws IndexOutOfBoundsException {
        return null;
    }

    public Printable getPrintable(int pageIndex) throws IndexOutOfBoundsException {
        //only one page
        return this;
    }

    public void print() {
        PrintRequestAttributeSet aset = new HashPrintRequestAttributeSet();
        aset.add(new Copies(1));
        aset.add(new JobName("My job", null));

        Rectangle bounds = this.renderer.getBounds();
        //now check the orientation
        if (bounds.getWidth() > bounds.getHeight()) {
            // Only a drawing strictly wider than tall gets landscape; a square one falls to
            // portrait.
            aset.add(OrientationRequested.LANDSCAPE);
        } else {
            aset.add(OrientationRequested.PORTRAIT);
        }

        PrinterJob pj
                = PrinterJob.getPrinterJob();
        // The returned format only supplies the imageable sizes for the scale calculation; the job
        // itself is printed with the attribute set.
        PageFormat newPF = pj.pageDialog(aset);
        //the page dialog was cancelled
        if (newPF == null) {
            return;
        }
        pj.setPrintable(this);

        PrintService[] services = PrinterJob.lookupPrintServices();

        // The first print service found is used; when none exists the method returns without
        // printing and printScale keeps its old value.
        if (services.length > 0) {
            try {
                pj.setPrintService(services[0]);

                if (logger.isDebugEnabled()) {
                    logger.debug("Page Format - width: "
                            + newPF.getWidth() + " height: " + newPF.getHeight() + " imageable width: "
                            + newPF.getImageableWidth() + " imageable height: " + newPF.getImageableHeight()
                            + " x: " + newPF.getImageableX() + " y: " + newPF.getImageableY());
                }
                Paper p = newPF.getPaper();
                if (logger.isDebugEnabled()) {
                    logger.debug("Paper - width: "
                            + p.getWidth() + " height: " + p.getHeight() + " imageable width: "
                            + p.getImageableWidth() + " imageable height: " + p.getImageableHeight()
                            + " x: " + p.getImageableX() + " y: " + p.getImageableY());
                }
                // Imageable sizes are truncated to whole units before the scale is derived from
                // them.
                int pageHeight = (int) newPF.getImageableHeight();
                int pageWidth = (int) newPF.getImageableWidth();

                if (logger.isFinerEnabled()) {
                    logger.finer("Imageable height: " + pageHeight + " width: " + pageWidth
                            + " bounds x: " + bounds.getWidth() + " y: " + bounds.getHeight());
                }

                // Fits the drawing to both imageable dimensions with a 5% margin, then caps the
                // result at MAX_PRINT_SCALE (0.5). With a 540x720 page and 1200x800 bounds, xScale 0.45
                // wins and 0.45 * 0.95 = 0.4275. With 300x200 bounds, 1.8 * 0.95 = 1.71 is capped
                // to 0.5.
                double yScale = pageHeight / bounds.getHeight();
                double xScale = pageWidth / bounds.getWidth();

                this.printScale = Math.min(yScale, xScale) * .95;
                this.printScale = Math.min(MAX_PRINT_SCALE, this.printScale);

                // Cancelling this dialog prints nothing, though printScale has already been
                // updated.
                if (pj.printDialog(aset)) {
                    pj.print(aset);
                }

            } catch (PrinterException pe) {
                // Printer failures go to standard error and to an error dialog, and are not passed
                // on to the caller.
                System.err.println(pe);
                JOptionPane.showMessageDialog(this, "Could not print:\n" + ExceptionHandler.buildMessage(pe),
                        "Print", JOptionPane.ERROR_MESSAGE);
            }

        }
    }

    /**
     * The job may ask for the same page more than once; only index 0 is drawn, and any other index
     * ends the job.
     */
    public int print(Graphics g, PageFormat pf, int pageIndex) {
        if (logger.isDebugEnabled()) {
            logger.debug("Requesting that page: " + pageIndex
                    + " be printed.");
        }
        int pageHeight = (int) pf.getImageableHeight();
        int pageWidth = (int) pf.getImageableWidth();

        int startX = (int) pf.getImageableX();
        int startY = (int) pf.getImageableY();

        if (logger.isDebugEnabled()) {
            logger.debug("Image scaling: " + this.printScale
                    + " xOff: " + startX + " yOff: " + startY);
        }
        if (pageIndex == 0) {
            //add marks here to indicate cutting areas
            //the border markings are as follows:
            //upper-left -> upper-right -> lower-right
            //-> lower-left
            Graphics2D g2d = (Graphics2D) g;
            g2d.setColor(Color.BLACK);

            // Moving the origin to the imageable corner makes every mark and the drawing below
            // relative to it.
            g2d.translate(startX, startY);
            //remember the current font and use a small one for the header
            Font oldFont = g2d.getFont();
            Font normalFont = new Font("san serif", Font.PLAIN, 8);
            g2d.setFont(normalFont);

            FontRenderContext frc = g2d.getFontRenderContext();
            Rectangle2D maxBounds = g2d.getFont().getMaxCharBounds(frc);

            //print flow name here
            if (this.set.getRoot() != null) {
                Rectangle2D flowNameBounds
                        = g2d.getFont().getStringBounds(this.set.getName(), frc);

                float yCoord = (float) maxBounds.getHeight();
                float xCoord = 0;
                // Using the font's maximum character height as the baseline keeps the header text
                // inside the top of the imageable area.
                g2d.drawString("Name: " + this.set.getInstanceFile(), xCoord, yCoord);
            }
            //restore the original font
            g2d.setFont(oldFont);

            // Each corner mark is an L of two 10-unit lines; the top ones sit at y 20 below the
            // header. On a 540 by 720 imageable area the top-right mark spans x 530 to 540 and y
            // 20 to 30.
            g2d.drawLine(0, 20, 10, 20);
            g2d.drawLine(0, 20, 0, 30);

            g2d.drawLine(pageWidth - 10, 20, pageWidth, 20);
            g2d.drawLine(pageWidth, 20, pageWidth, 30);

            g2d.drawLine(pageWidth - 10, pageHeight, pageWidth, pageHeight);
            g2d.drawLine(pageWidth, pageHeight - 10, pageWidth, pageHeight);

            g2d.drawLine(0, pageHeight - 10, 0, pageHeight);
            g2d.drawLine(0, pageHeight, 10, pageHeight);
            //then print the graph scaling it down as appropriate
            paintComponent(g, this.printScale, 20, 20);
            return Printable.PAGE_EXISTS;
        } else {
            //nothing more to render.
            return Printable.NO_SUCH_PAGE;
        }
    }

    public void setCommandSet(ICommandSet cset) {
        if (logger.isFinerEnabled()) {
            if (cset != null) {
                logger.finer("Setting the set to: " + cset.getName());
            } else {
                logger.finer("Clearing the command set in multi level display");
            }
        }
        // The top-level directory is read again so relative child files resolve against the
        // current editor location; unlike setMaxDepth, this method does not repaint.
        this.set = cset;
        this.topLevelFQDN = WorkflowEditor.getTopLevelFQDN();
        initialize();
    }

    public void refreshSet() {
    }

    public void refresh() {
        repaint();
        revalidate();
    }

    public int getComponentIndex(Point location) {
        return 0;
    }

    public void paint(Graphics g) {
        // Painting the component background first clears the panel to the white set in initialize
        // before the dots and drawing.
        super.paintComponent(g);

        Graphics2D g2 = (Graphics2D) g;
        g2.setColor(Color.BLUE);

        // Zero-length lines plot single points at every 100 units, 64 in all from (0, 10) to (700,
        // 710), drawn before the zoom so they stay fixed in panel pixels.
        for (int j = 0; j < 8; j++) {
            for (int i = 0; i < 8; i++) {
                g2.drawLine(i * 100, j * 100 + 10, i * 100, j * 100 + 10);
            }
        }

        //no draw if null...
        if (this.set == null) {
            return;
        }
        logger.debug("Redrawing with scale: " + this.scale);
        ((Graphics2D) g).scale(scale, scale);
        this.renderer.draw((Graphics2D) g);
    }

    //draws the flow translated and scaled, used for printing
    protected void paintComponent(Graphics g, double scale,
            double xOff, double yOff) {
        Graphics2D g2 = (Graphics2D) g;

        // Translating before scaling keeps the offsets in page units: at a scale of 0.4275 a
        // renderer point (100, 100) lands at (62.75, 62.75) from the imageable corner.
        g2.translate(xOff, yOff);
        g2.scale(scale, scale);
        this.renderer.draw(g2);
    }

    public int getMaxDepth() {
        return this.maxDepth;
    }

    /**
     * This means sets can be loaded from the current top level set
     * to the specified depth.
     */
    public void setMaxDepth(int maxDepth) {
        if (logger.isFinerEnabled()) {
            logger.finer("Setting the maximum depth to: " + maxDepth);
        }

        // The whole display is rebuilt from the top set; children loaded earlier are reused by
        // loadChild, and deeper levels are read from file.
        this.maxDepth = maxDepth;
        this.initialize();
        this.repaint();
    }

    public static void main(String[] args)
            throws FileMarshalException {

        Logger.initializeLogging();
        String file = args[0];
        // The directory of the file's absolute path becomes the top level for relative child
        // files: /work/flows/main.xml gives /work/flows.
        String topLevelFQDN = new File(file).getAbsoluteFile().getParent();
        CommandSetRoot root = CommandSet.unmarshal(file);
        ICommandSet set = root.getCommandSet();

        final MultiLevelDisplay disp = new MultiLevelDisplay(set, topLevelFQDN);
        JFrame frame = new JFrame();

        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                // Closing the window ends the whole program, since this frame is the only one.
                System.exit(0);
            }
        });

        JScrollPane spDisplay = new JScrollPane(disp);

        frame.getContentPane().add(spDisplay);

        Dimension screenSize =
                Toolkit.getDefaultToolkit().getScreenSize();
        int w = 1034;
        int h = 810;
        // Centres a 1034 by 810 frame; on a 1920 by 1080 screen it is placed at (443, 135).
        frame.setLocation(screenSize.width / 2 - w / 2,
                screenSize.height / 2 - h / 2);
        frame.setSize(w, h);
        frame.setVisible(true);
    }

    class SetBook extends Book {

        /**
         * The page count reported comes from this field, set through setPageCount, and defaults to
         * one page.
         */
        int pageCount = 1;

        public void setPageCount(int pageCount) {
            this.pageCount = pageCount;
        }

        public int getNumberOfPages() {
            return pageCount;
        }
    }
}
