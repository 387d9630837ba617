/*
 * Draws one level of a workflow command set as a Swing panel and lets the user select, open, drag,
 * drop and print its entries. buildComponents turns the set's command list into a list of
 * renderers placed between a start and a stop marker, computing positions from the static renderer
 * sizes and WorkflowEditor.separator. paintComponent draws a text header, those renderers and
 * their connecting lines at a given scale, and both the screen and the printer use it. Mouse
 * handlers map points back through the renderer list to commands and report selections to the
 * editor, while the drop listener and transfer handler pass dropped or dragged items to the
 * editor. The renderer list must be rebuilt whenever the set changes, and print() must set
 * printScale before the print system calls back for the page.
 */
package org.obbetec.workflow.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.print.PrintService;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Copies;
import javax.print.attribute.standard.JobName;
import javax.print.attribute.standard.OrientationRequested;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.TransferHandler;
import javax.swing.event.MouseInputAdapter;

import org.obbetec.antware.shared.util.ExceptionHandler;
import org.obbetec.antware.shared.util.Logger;
import org.obbetec.workflow.mapping.Command;
import org.obbetec.workflow.mapping.CommandSet;
import org.obbetec.workflow.mapping.IBaseCommand;
import org.obbetec.workflow.mapping.ICommand;
import org.obbetec.workflow.mapping.ICommandSet;

/**
 * Serial or parallel arrangement is decided wherever the set's type string contains "serial", and
 * that test is repeated separately in layout, bounds, painting and index lookup.
 */
class SingleLevelDisplay extends JPanel implements IDisplayTemplate {

    private static Logger logger = new Logger("org.obbetec.workflow.ui.SingleLevelDisplay");

    /**
     * The editor receives every selection, opened set, added item and moved item from this panel,
     * and supplies the current selection for drags.
     */
    private final WorkflowEditor editor;
    private ICommandSet cset;
    /**
     * Renderers in drawing order: index 0 is the start marker, index i + 1 draws command i of the
     * set, and the last entry is the stop marker. It stays null until a set is built, so code that
     * reads it without a null check needs a set first.
     */
    private List comps;
    /**
     * Size of the command area alone, without markers or margins, held as a Point: x is the width
     * and y the height, as returned by getBounds.
     */
    private Point bounds;
    /** The unscaled size of the layout, markers and margins included; empty with no set. */
    private Dimension layoutSize = new Dimension();

    private DropTarget dropTarget;
    private DropTargetListener dtListener;

    /**
     * Mask of actions this panel takes; a drag or drop whose source actions share no bit with it
     * is rejected.
     */
    public final static int acceptableActions = DnDConstants.ACTION_COPY
            | DnDConstants.ACTION_MOVE;

    /**
     * Colour for the header text drawn by paintComponent.
     */
    private Color textColor = Color.BLACK;

    /**
     * Position of the selected command in the set's command list, or -1 for none; its renderer
     * sits at this index plus one in comps.
     */
    private int curSelectedIndex = -1;

    // Listens for drag & drop.
    private DragAndDropMouseAdapter dndListener;

    private static double MAX_SCALE = 0.25;
    /**
     * Upper limit applied to printScale in print().
     */
    private static double MAX_PRINT_SCALE = 0.5;
    
    /**
     * Screen zoom factor, applied when painting and divided out of mouse coordinates when hit
     * testing.
     */
    private double scale = 1.0;
    /**
     * Written by print() before the job starts and read by the Printable callback, so the callback
     * depends on print() having run first.
     */
    private double printScale = 1.0;

    public SingleLevelDisplay(WorkflowEditor editor, ICommandSet cset) {
        this.editor = editor;

        setBackground(Color.WHITE);

        this.cset = cset;

        dtListener = new DTListener();

        dndListener = new DragAndDropMouseAdapter();
        addMouseListener(dndListener);
        addMouseMotionListener(dndListener);

        // The drop target routes drag events over this panel to DTListener; the transfer handler
        // set next supplies the data for drags that start here.
        dropTarget = new DropTarget(this, acceptableActions, dtListener, true);
        setTransferHandler(new CommandTransferHandler());

        // With no set, comps stays null and only the background is painted.
        if (cset != null) {
            buildComponents(cset);
        }
    }

    void buildComponents(ICommandSet cset) {
        if (logger.isDebugEnabled()) {
            logger.debug("Building component list for set: " + cset.getName());
        }

        // A fresh list replaces the old one, and the selection index is reset because it would
        // otherwise point at a renderer of the previous layout.
        comps = new ArrayList();
        curSelectedIndex = -1;

        IRenderer ren = null;
        IBaseCommand command;
        // bounds has to be known first, since both the start marker's x and the stop marker's y
        // derive from it.
        bounds = getBounds(cset);
        int x = 0;
        int y = 0;
        // Same serial test as paintComponent uses, so layout and connecting lines agree on the
        // arrangement.
        boolean serial = cset.getType().indexOf("serial") != -1;

        // Half the command area's width plus the left margin centres the start marker over the
        // area. For example, three parallel entries 100 wide with a separator of 20 give an area
        // 340 wide, so x is 170 + 20 = 190.
        x = (int) bounds.getX() / 2 + WorkflowEditor.separator;
        y = 50;  // leave room for the map header drawn above the components.

        ren = new StartRenderer(x, y);
        // Advancing y past the start marker and one separator gives the top of the command area.
        y += StartRenderer.getHeight() + WorkflowEditor.separator;
        comps.add(ren);

        Point nextPoint = null;
        if (serial) {
            nextPoint = serialLayout(cset, x, y);
        } else {
            // For parallel sets x becomes the centre of the first entry, half its width past the
            // left margin; with a width of 100 and a separator of 20 that is 50 + 20 = 70.
            if (cset.getCommandList().size() > 0) {
                //now recalculate x based on the size of the first component
                command = (IBaseCommand) cset.getCommandList().get(0);
                if (command instanceof Command) {
                    x = CommandRenderer.getWidth() / 2 + WorkflowEditor.separator;
                } else {
                    x = SetRenderer.getWidth() / 2 + WorkflowEditor.separator;
                }
            }
            nextPoint = parallelLayout(cset, x, y);
        }

        // The stop marker goes one separator below the command area, measured from the y where the
        // area begins, so its position depends on bounds and not on the point the layout methods
        // return.
        y = (int) (y + (bounds.getY() + WorkflowEditor.separator));
        x = (int) bounds.getX() / 2 + WorkflowEditor.separator;

        ren = new StopRenderer(x, y);
        // y then includes the stop marker and a bottom margin, which becomes the layout height.
        y += StopRenderer.getHeight() + WorkflowEditor.separator;
        comps.add(ren);

        // Since there may have been a change in the number of components, reset the preferred size.
        layoutSize = new Dimension((int) bounds.getX() + WorkflowEditor.separator * 2, y);
        // The stored size adds a separator on each side of the width; it is unscaled, so after a
        // rebuild the preferred size ignores the zoom until setScale is called again.
        setPreferredSize(layoutSize);

        revalidate();

        if (logger.isDebugEnabled()) {
            logger.debug("Display dimension: x: " + (bounds.getX() + WorkflowEditor.separator * 2) + " y: " + y);
        }
    }

    /**
     * Stacks entries top to bottom at one shared x, advancing y by each renderer's height plus the
     * separator, and appends one renderer per command to comps in list order, which keeps the
     * index mapping used by selection. Any entry that is not a Command is cast to CommandSet.
     * Returns the x and the y below the last entry and its separator.
     */
    private Point serialLayout(ICommandSet cset, int x, int y) {
        if (logger.isDebugEnabled()) {
            logger.debug("Laying out command set in parallel starting at point x: " + x + " y:" + y);
        }

        Command cmd;
        CommandSet set;
        Iterator iter = cset.getCommandList().iterator();
        while (iter.hasNext()) {
            IBaseCommand command = (IBaseCommand) iter.next();
            if (logger.isFinerEnabled()) {
                logger.finer("Processing element of type: " + command.getClass().getName());            
            }
            IRenderer ren;
            if (command instanceof Command) {
                cmd = (Command) command;                            
                ren = new CommandRenderer(cmd, x, y);
                y += CommandRenderer.getHeight() + WorkflowEditor.separator;
            } else {
                set = (CommandSet) command;
                ren = new SetRenderer(set, x, y);
                y += SetRenderer.getHeight() + WorkflowEditor.separator;
            }
            comps.add(ren);
        }
        if (logger.isDebugEnabled()) {
            logger.debug("Next point in serial layout x: " + x + " y: " + y);
        }
        
        return (new Point(x, y));
    }

    /**
     * Places entries left to right at one shared y, stepping x by half the previous width, the
     * separator and half the current width. With widths of 100, a separator of 20 and a start of
     * 70, the x values are 70, 190 and 310; treating x as each entry's centre, the last right edge
     * is at 360, one separator short of the 380 layout width. Returns the final x, and y plus the
     * tallest height seen after the first entry.
     */
    private Point parallelLayout(ICommandSet cset, int x, int y) {
        if (logger.isDebugEnabled()) {
            logger.debug("Laying out command set in parallel starting at point x: " + x + " y:" + y);
        }
        
        // Loop through the command list.
        int prevWidth = 0;
        int prevHeight = 0;
        int maxHeight = 0;
        IRenderer ren;

        Command cmd;
        CommandSet set;
        List commands = cset.getCommandList();
        IBaseCommand command = null;
        for (int i = 0; i < commands.size(); i++) {
            command = (IBaseCommand) commands.get(i);

            if (logger.isFinerEnabled()) {
                logger.finer("Processing element of type: " + command.getClass().getName());            
            }
            // The first entry keeps the starting x; only its width is recorded for the next step.
            if (i != 0) {
                if (command instanceof Command) {
                    x += CommandRenderer.getWidth() / 2 + WorkflowEditor.separator + prevWidth / 2;
                    maxHeight = Math.max(maxHeight, CommandRenderer.getHeight());
                    prevWidth = CommandRenderer.getWidth();
                } else {
                    x += SetRenderer.getWidth() / 2 + WorkflowEditor.separator + prevWidth / 2;
                    maxHeight = Math.max(maxHeight, SetRenderer.getHeight());
                    prevWidth = SetRenderer.getWidth();
                }
            } else {
                if (command instanceof Command) {
                    prevWidth = CommandRenderer.getWidth();
                } else {
                    prevWidth = SetRenderer.getWidth();
                }
            }

            if (logger.isDebugEnabled()) {
                logger.debug("Placing component at x:" + x + " y: " + y);
            }
            
            if (command instanceof Command) {
                cmd = (Command) command;                            
                ren = new CommandRenderer(cmd, x, y);
            }
            else {
                set = (CommandSet) command;
                ren = new SetRenderer(set, x, y);
            }
            comps.add(ren);
        }

        if (logger.isDebugEnabled()) {
            logger.debug("Next point in parallel layout x: " + x + " y: " + y + maxHeight);
        }
        
        return(new Point(x, y + maxHeight));
    }

    /**
     * Measures the command area from the static renderer sizes: a serial set is as wide as its
     * widest entry and as tall as all heights plus one separator between each pair, and a parallel
     * set is the reverse. Three serial entries 40 high with a separator of 20 give a height of 40
     * + 20 + 40 + 20 + 40 = 160. An empty list gives (0, 0).
     */
    private Point getBounds(ICommandSet cset) {
        boolean serial = cset.getType().indexOf("serial") >= 0;
        int width = 0;
        int height = 0;
        int maxHeight = 0;
        int maxWidth = 0;
        int totalWidth = 0;
        int totalHeight = 0;

        List commands = cset.getCommandList();
        IBaseCommand command = null;
        for (int i = 0; i < commands.size(); i++) {
            command = (IBaseCommand) commands.get(i);

            if (command instanceof Command) {
                width = CommandRenderer.getWidth();
                height = CommandRenderer.getHeight();
            } else {
                width = SetRenderer.getWidth();
                height = SetRenderer.getHeight();
            }

            if (serial) {
                totalHeight += height;
                if (i != 0) {
                    totalHeight += WorkflowEditor.separator;
                }
            } else {
                totalWidth += width;
                if (i != 0) {
                    totalWidth += WorkflowEditor.separator;
                }
            }

            maxHeight = Math.max(maxHeight, height);
            maxWidth = Math.max(maxWidth, width);
        }

        // Set the height and width
        Point bounds = null;
        if (serial) {
            bounds = new Point(maxWidth, totalHeight);
        } else {
            bounds = new Point(totalWidth, maxHeight);
        }

        if (logger.isDebugEnabled()) {
            logger.debug("Bounds for command set X: " + bounds.getX() + " Y: " + bounds.getY());
        }
        
        return (bounds);
    }

    /**
     * Replaces the displayed set and rebuilds; with null the old renderer list is kept, but
     * paintComponent then draws nothing.
     */
    public void setCommandSet(ICommandSet cset) {
        this.cset = cset;

        refreshSet();
    }

    public void refreshSet() {
        if (cset != null) {
            buildComponents(cset);            
        }
        repaint();
    }
    
    /**
     * Repaints without rebuilding comps, so it only reflects changes that need no new layout, such
     * as a selection change.
     */
    public void refresh() {
        repaint();
    }

    /**
     * Overrides paint itself: the superclass paintComponent clears the background, then the
     * diagram is drawn at the screen scale with no offset.
     */
    public void paint(Graphics g) {
        // The background is cleared here, so printing keeps what it draws before the diagram.
        super.paintComponent(g);
        paintComponent(g, scale, 0, 0);
    }
    
    /**
     * Preferred size is the unscaled layout size times the scale, with 10 added to the height
     * first. A 400 x 300 layout at 0.5 becomes 200 x 155.
     */
    public void setScale(double scale) {
        this.scale = scale;
        Rectangle bounds = new Rectangle(layoutSize);
        int scaledWidth = (int)(scale * (bounds.getWidth()));
        int scaledHeight = (int)(scale * (bounds.getHeight()+10));
        if (logger.isFinerEnabled()) {
            logger.finer("Scaled width: " + scaledWidth + " height: " + scaledHeight);
        }
        setPreferredSize(new Dimension(scaledWidth, scaledHeight));
        revalidate();
        repaint();
    }
    
    public double getScale() {
        return(scale);
    }
    
    /**
     * Draws the whole diagram into g at the given scale and device offset, and both screen
     * painting and printing use it. The translation is applied before the scale, so xOff and yOff
     * are in device units while everything drawn afterwards is in layout units. The transform
     * changes remain on g after return.
     */
    protected void paintComponent(Graphics g, double scale, double xOff, double yOff) {
        Graphics2D g2 = (Graphics2D) g;
        g2.translate(xOff, yOff);
        g2.scale(scale, scale);
        
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        // Get out now if there is nothing to show.
        if (cset == null) {
            return;
        }

        // The header lines sit at one, two and three times the font's maximum character height;
        // the third appears only when the set has a root. Layout starts the markers at y 50 to
        // leave space for them.
        g2.setColor(textColor);
        FontRenderContext frc = g2.getFontRenderContext();
        Rectangle2D maxBounds = g2.getFont().getMaxCharBounds(frc);
        Rectangle2D bounds = g2.getFont().getStringBounds(cset.getName(), frc);

        float yCoord = (float) maxBounds.getHeight();
        float xCoord = 0;

        g2.drawString("Name: " + cset.getName(), xCoord, yCoord);
        yCoord = (float) maxBounds.getHeight() * 2;
        g2.drawString("Config Map ID: " + cset.getConfigMapID(), xCoord, yCoord);
        if (cset.getRoot() != null) {
            yCoord = (float) maxBounds.getHeight() * 3;
            g2.drawString("File type: " + cset.getRoot().getType(), xCoord, yCoord);
        }

        // Draw the components.
        Iterator iter = comps.iterator();
        // Renderers are drawn before the connecting lines, so the lines are painted over them.
        while (iter.hasNext()) {
            IRenderer ren = (IRenderer) iter.next();
            ren.draw(g2);
        }

        // The arrangement is tested again here and must match the one buildComponents used, or the
        // lines would join the wrong points.
        if (cset.getType().indexOf("serial") != -1) {
            joinSerialLayout(g2);
        } else {
            joinParallelLayout(g2);
        }

    }

    /**
     * Joins every neighbouring pair in comps, markers included, from the bottom point of one to
     * the top point of the next.
     */
    private void joinSerialLayout(Graphics2D g2) {
        IRenderer first;
        IRenderer second;
        for (int i = 0; i < comps.size() - 1; i++) {
            first = (IRenderer) comps.get(i);
            second = (IRenderer) comps.get(i + 1);

            // Draw the line.
            g2.setColor(Color.BLACK);
            g2.drawLine((int) first.getBottom().getX(), (int) first.getBottom().getY(), (int) second.getTop().getX(), (int) second.getTop().getY());
        }
    }

    /**
     * Draws the fork and join of a parallel set. After buildComponents, comps holds at least the
     * two markers, so all four lookups stay in range; with no commands, first and last are the
     * markers themselves and go unused.
     */
    private void joinParallelLayout(Graphics2D g2) {
        IRenderer start = (IRenderer) comps.get(0);
        IRenderer stop = (IRenderer) comps.get(comps.size() - 1);
        IRenderer first = (IRenderer) comps.get(1);
        IRenderer last = (IRenderer) comps.get(comps.size() - 2);

        g2.setColor(Color.BLACK);

        int topY = (int) start.getBottom().getY();
        int botY = (int) stop.getTop().getY();

        // With commands, one horizontal line runs half a separator below the start marker and
        // another half a separator above the stop marker, each spanning from the first to the last
        // entry's top x, and every entry is tied to both.
        if (comps.size() > 2) {
            // Calculate the top and bottom lines.
            topY += WorkflowEditor.separator / 2;
            botY -= WorkflowEditor.separator / 2;

            // Draw the top line.
            g2.drawLine((int) first.getTop().getX(), topY, (int) last.getTop().getX(), topY);

            // Draw a line from each component to the top.
            for (int i = 1; i < comps.size() - 1; i++) {
                IRenderer comp = (IRenderer) comps.get(i);
                g2.drawLine((int) comp.getTop().getX(), (int) comp.getTop().getY(), (int) comp.getTop().getX(), topY);
                g2.drawLine((int) comp.getBottom().getX(), (int) comp.getBottom().getY(), (int) comp.getBottom().getX(), botY);
            }

            // Draw the bottom line.
            g2.drawLine((int) first.getTop().getX(), botY, (int) last.getTop().getX(), botY);

        } else {
            // With no commands, each marker gets a vertical line one full separator long toward
            // the other.
            topY += WorkflowEditor.separator;
            botY -= WorkflowEditor.separator;
        }

        g2.drawLine((int) start.getBottom().getX(), (int) start.getBottom().getY(), (int) start.getBottom().getX(), topY);
        g2.drawLine((int) stop.getTop().getX(), (int) stop.getTop().getY(), (int) stop.getTop().getX(), botY);
        
    }
    
    /**
     * Returns the command whose renderer contains the point, or null when none does. The loop
     * skips both markers and does not stop at a hit, so where renderers overlap the later one
     * wins.
     */
    IBaseCommand getSelectedComponent(Point clickedPoint) {
        // With no set there is nothing to hit.
        if (comps == null) {
            return null;
        }
        // Check to see if any command components intersect with the specified point.
        // The start and stop renderers have no command behind them and are skipped.
        IRenderer rendered;
        // Mouse coordinates are divided by scale to get layout units; a click at (100, 60) at
        // scale 0.5 is tested at (200, 120).
        Point scaledPoint = new Point((int)(clickedPoint.getX()/scale),(int)(clickedPoint.getY()/scale));
        IBaseCommand command = null;
        for (int i = 1; i < comps.size() - 1; i++) {
            rendered = (IRenderer) comps.get(i);
            
            if (rendered.contains(scaledPoint)) {
                if (logger.isDebugEnabled()) {
                    logger.debug("Selected component at index: "+i);
                }
                // comps index i maps to command list index i - 1 because of the start marker at
                // index 0.
                command = (IBaseCommand) cset.getCommandList().get(i - 1);
            }
        }

        return( command );
    }
    
    /**
     * Returns the insertion position in the command list for a point: the index of the first
     * command whose top (serial) or left edge (parallel) lies beyond the point in layout units.
     * For three serial commands, a point below the first command's top but above the second's
     * gives 1. It reads comps and cset without null checks, so a set must be shown.
     */
    public int getComponentIndex(Point location) {
        // Default when no entry lies beyond the point: the command count, meaning the end of the
        // list, and 0 for an empty set.
        int index = comps.size() - 2;
        IRenderer rendered = null;

        if (logger.isDebugEnabled()) {
            logger.debug("Attempting to return the index for component at location: " + location);            
        }
        boolean serial = (cset.getType().indexOf("serial") >= 0);
        for (int i = 1; i < comps.size() - 1; i++) {
            rendered = (IRenderer) comps.get(i);
            
            if (serial) {
                if (logger.isFinerEnabled()) {
                    logger.finer("Top coordinates: " + rendered.getTop());                
                }
                if (location.getY()/scale < rendered.getTop().getY()) {
                    index = i - 1;
                    break;
                }
            }
            else {
                if (logger.isFinerEnabled()) {
                    logger.finer("Left coordinates: " + rendered.getLeft());
                }
                if (location.getX()/scale < rendered.getLeft().getX()) {
                    index = i - 1;
                    break;
                }
            }
            
        }

        if (logger.isDebugEnabled()) {
            logger.debug("Returning index: " + index);
        }
        
        return( index );
    }

    /**
     * Sets up and runs a print job for the current layout, choosing landscape when the layout is
     * wider than tall. The format from the page dialog determines printScale, which the Printable
     * callback below uses.
     */
    public void print() {

        PrintRequestAttributeSet aset = new HashPrintRequestAttributeSet();
        aset.add(new Copies(1));
        aset.add(new JobName("My job", null));
        Rectangle bounds = new Rectangle(layoutSize);
        if( bounds.getWidth() > bounds.getHeight() ) {
            aset.add( OrientationRequested.LANDSCAPE );            
        }
        else {
            aset.add( OrientationRequested.PORTRAIT );
        }
            
        PrinterJob pj = PrinterJob.getPrinterJob();
        PageFormat newPF = pj.pageDialog(aset);
        //the page dialog was cancelled
        if (newPF == null) {
            return;
        }
        pj.setPrintable(this);

        // The job goes to the first print service found; when there are none, nothing is printed
        // and no message is shown.
        PrintService[] services = PrinterJob.lookupPrintServices();
        if (services.length > 0) {
            try {
                pj.setPrintService(services[0]); 
                
                if (logger.isDebugEnabled()) {
                    logger.debug("Page Format - width: "+newPF.getWidth()+" height: "+newPF.getHeight()+" imageable width: "+newPF.getImageableWidth()+" imageable height: "+newPF.getImageableHeight()+" x: "+newPF.getImageableX()+" y: "+newPF.getImageableY());                
                }
                
                Paper p = newPF.getPaper();
                if (logger.isDebugEnabled()) {
                    logger.debug("Paper - width: "+p.getWidth()+" height: "+p.getHeight()+" imageable width: "+p.getImageableWidth()+" imageable height: "+p.getImageableHeight()+" x: "+p.getImageableX()+" y: "+p.getImageableY());                
                }
                
                // Set the scaling so that all components are in view.                
                int pageHeight = (int) newPF.getImageableHeight();
                int pageWidth = (int) newPF.getImageableWidth();
                if (logger.isFinerEnabled()) {
                    logger.finer("Imageable height: " + pageHeight + " width: " + pageWidth + " bounds x: " + bounds.getWidth() + " y: " + bounds.getHeight());
                }
                // Both ratios are page units per layout unit; the int page sizes are divided by
                // double bounds, so no integer truncation occurs.
                double yScale = pageHeight / bounds.getHeight();
                double xScale = pageWidth / bounds.getWidth();
                
                // The smaller ratio fits the whole layout, with 5% spare. A 380 x 300 layout on a
                // 648 x 468 imageable area gives 468 / 300 = 1.56 and 648 / 380 ≈ 1.71, so 1.56 ×
                // 0.95 ≈ 1.48.
                printScale = Math.min(yScale, xScale)*.95;
                // Caps the scale at MAX_PRINT_SCALE (0.5), so the diagram never prints larger than half
                // size even when more would fit. The example above prints at 0.5.
                printScale = Math.min(MAX_PRINT_SCALE, printScale);
                
                // The print dialog can still be cancelled, in which case print is not called;
                // printScale keeps its new value.
                if (pj.printDialog(aset)) {
                    pj.print(aset);
                }
            } catch (PrinterException pe) {
                System.err.println(pe);
                JOptionPane.showMessageDialog(this, "Could not print:\n" + ExceptionHandler.buildMessage(pe),
                        "Print", JOptionPane.ERROR_MESSAGE);
            }
        }
    }
    
    /**
     * Prints everything on page 0 and reports NO_SUCH_PAGE for any other index. The graphics is
     * moved to the imageable origin, a small header naming the instance file is drawn only when
     * the set has a root, corner marks are drawn, and the diagram is drawn at printScale with a
     * further offset of 20 in each direction.
     */
    public int print(Graphics g, PageFormat pf, int pageIndex) {
        if (logger.isDebugEnabled()) {
            logger.debug("Requesting that page: "+pageIndex+" be printed.");            
        }
        
        int pageHeight = (int) pf.getImageableHeight();    
        int pageWidth = (int) pf.getImageableWidth();
        int startX = (int) pf.getImageableX();
        int startY = (int) pf.getImageableY();
        
        if (logger.isDebugEnabled()) {
            logger.debug("Image scaling: " + printScale + " xOff: " + startX + " yOff: " + startY);
        }

        if (pageIndex == 0) {
            Graphics2D g2d = (Graphics2D) g;
            g2d.setColor(Color.BLACK);
            g2d.translate(startX, startY);
            
            Font oldFont = g2d.getFont();
            
            // The 8 point font is for the header only; the previous font is restored afterwards,
            // so paintComponent draws with the original.
            Font normalFont = new Font("san serif", Font.PLAIN, 8);
            g2d.setFont(normalFont);            

            FontRenderContext frc = g2d.getFontRenderContext();
            Rectangle2D maxBounds = g2d.getFont().getMaxCharBounds(frc);            
            if (cset.getRoot() != null) {
                Rectangle2D bounds = g2d.getFont().getStringBounds(cset.getName(), frc);
                float yCoord = (float) maxBounds.getHeight();
                float xCoord = 0;
                g2d.drawString("Name: " + cset.getInstanceFile(), xCoord, yCoord);
            }

            g2d.setFont(oldFont);
            
            // Draw corners
            g2d.drawLine(0, 20, 10, 20);
            g2d.drawLine(0, 20, 0, 30);
            
            g2d.drawLine(pageWidth - 10, 20, pageWidth, 20);
            g2d.drawLine(pageWidth, 20, pageWidth, 30);

            g2d.drawLine(pageWidth - 10, pageHeight, pageWidth, pageHeight);
            g2d.drawLine(pageWidth, pageHeight - 10, pageWidth, pageHeight);

            g2d.drawLine(0, pageHeight - 10, 0, pageHeight);
            g2d.drawLine(0, pageHeight, 10, pageHeight);
                         
            // g is already translated to the imageable origin, so the 20, 20 offset is relative to
            // that origin.
            paintComponent(g, printScale, 20.0, 20.0 );
        }
        else {
            return (Printable.NO_SUCH_PAGE);
        }
        
        return (Printable.PAGE_EXISTS);
    }    
    
    // A boolean value used to determine if any of the drag data provided can be accepted correctly by this component.
    // If one of the flavors matches, true is returned.
    private boolean isDragOk(DropTargetDragEvent e) {
        // Get the data flavor for the output.
        DataFlavor[] flavors = {DataFlavor.stringFlavor,
                                CommandSetSelection.SET_FLAVOR,
                                CommandSelection.COMMAND_FLAVOR};
        // Flavors are tried in the listed order and the first supported one is taken; only whether
        // one exists matters here.
        DataFlavor chosen = null;
        for (int i=0; i<flavors.length; i++) {
            if (e.isDataFlavorSupported(flavors[i])) {
                chosen = flavors[i];
                break;
            }
        }

        if (chosen == null) {
            return false;
        }

        // Get the drag source actions. If there is an issue, then bail out since they won't be able to drop.
        int sa = e.getSourceActions();
        if (logger.isFinerEnabled()) {
            logger.finer("Source action: "+e.getSourceActions());
        }
        // A source offering neither copy nor move cannot drop here.
        if ((sa & acceptableActions) == 0) {
            return false;
        }

        if (logger.isFinerEnabled()) {
            logger.finer("Drag OK");
        }

        return true;
    }
    
    /**
     * Selection happens on press, before any drag begins, so the editor's current selection is the
     * item under the pointer when createTransferable reads it; the editor gets null and -1 when
     * nothing was hit.
     */
    private void processMousePress(Point point) {
        IBaseCommand command = getSelectedComponent(point);
        selectComponent(command);
        
        // Set the information in the editor
        editor.setCurSelection(command, curSelectedIndex);
    }
    
    /**
     * Deselects the previously selected renderer, then finds the command in the set by identity
     * and selects the renderer one position later in comps. Passing null clears the selection. The
     * panel is repainted in both cases.
     */
    void selectComponent( IBaseCommand command ) {
        if (curSelectedIndex != -1) {
            if (logger.isFinerEnabled()) {
                logger.finer("Clearing the selection at index: "+curSelectedIndex);                
            }
            ((Renderer)comps.get(curSelectedIndex+1)).setSelected(false);
            
        }        
        if (command != null) {
            if (logger.isDebugEnabled()) {
                logger.debug("Selecting command: " + command.briefDescription());                
            }
            List commands = cset.getCommandList();
            IBaseCommand curCommand = null;
            IRenderer comp = null;
            for (int i = 0; i < commands.size(); i++) {
                curCommand = (IBaseCommand) commands.get(i);
                if (curCommand == command) {
                    if (logger.isDebugEnabled()) {
                        logger.debug("Found matching command at index: "+i+". Selecting component: "+curCommand.getName());
                    }
                    comp = (IRenderer) comps.get(i + 1);
                    comp.setSelected(true);
                    curSelectedIndex = i;
                    break;
                }
            }
        }
        else {
            curSelectedIndex = -1;            
        }
        this.refresh();
    }

    /**
     * Handles multi-clicks: a click count of exactly two on a command set replaces the displayed
     * set with the one returned by the editor's openCommandSet, rebuilds, and clears the selection
     * here and in the editor. Any other case selects the hit command as a press does.
     */
    private void processMouseClick(Point point, int clickCount) {
        IBaseCommand command = getSelectedComponent(point);        
        
        if (logger.isDebugEnabled()) {
            logger.debug("Selected command: " + (command == null ? "none" : command.briefDescription()));
        }
        if (clickCount == 2 && command instanceof CommandSet) {
            if (logger.isFinestEnabled()) {
                logger.finest("Double click on command set, hence opening command set.");            
            }
            cset = (ICommandSet) command;
            cset = editor.openCommandSet( cset );
            setCommandSet(cset);
            
            curSelectedIndex = -1;
            // The editor is told of the empty selection because its previous command no longer
            // appears in this view.
            editor.setCurSelection(null, -1);
            
        } else {
            if (logger.isFinestEnabled()) {
                logger.finest("Double click on command, or single click. Hence selecting command.");
            }
            selectComponent(command);
            
            // Set the information in the editor
            editor.setCurSelection(command, curSelectedIndex);
        }
    }
    
    // ///////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Inner classes
    // /////////////////////////////////////////////////////////////////////////////////////////

    class DTListener implements DropTargetListener {
        /**
         * Accepts the drag with all of the source's actions when isDragOk passes, otherwise
         * rejects it.
         */
        public void dragEnter(DropTargetDragEvent e) {
            if (logger.isDebugEnabled()) {
                logger.debug("Drag entered the compnent.");
            }

            if (!isDragOk(e)) {
                if (logger.isFinerEnabled()) {
                    logger.finer("Rejecting drag.");
                }
                e.rejectDrag();
                return;
            }

            e.acceptDrag(e.getSourceActions());
            if (logger.isFinerEnabled()) {
                logger.finer("Accepting drag.");
            }
        }

        /**
         * The same test runs on every move, so acceptance stays consistent for the whole drag.
         */
        public void dragOver(DropTargetDragEvent e) {
            if (!isDragOk(e)) {
                e.rejectDrag();
                return;
            }
            if (logger.isFinerEnabled()) {
                logger.finer("Accepting drag.");
            }

            e.acceptDrag(e.getSourceActions());
        }

        /**
         * Runs when the drop action changes mid drag, such as through modifier keys, and rechecks
         * with the new actions.
         */
        public void dropActionChanged(DropTargetDragEvent e) {
            if (!isDragOk(e)) {
                e.rejectDrag();
                return;
            }

            e.acceptDrag(e.getSourceActions());
        }

        public void dragExit(DropTargetEvent e) {
            // Nothing to do
        }

        /**
         * Chooses a flavor, accepts the drop with its current action, reads the data and passes it
         * to the editor together with the drop point in component coordinates. Strings become new
         * items by type name; sets and commands are cloned and added for a copy, and moved
         * otherwise.
         */
        public void drop(DropTargetDropEvent dtde) {
            if (logger.isDebugEnabled()) {
                logger.debug("Drop event occured at location: " + dtde.getLocation());
            }
            DataFlavor[] flavors = {DataFlavor.stringFlavor,
                                    CommandSetSelection.SET_FLAVOR,
                                    CommandSelection.COMMAND_FLAVOR};
            DataFlavor chosen = null;
            // Only local transfers try the set and command flavors in order.
            if (dtde.isLocalTransfer() == true) {
                for (int i=0; i<flavors.length; i++) {
                    if (logger.isFinerEnabled()) {
                        logger.finer("Checking to see if the flavor: " + flavors[i] + " is supported.");
                    }
                    if (dtde.isDataFlavorSupported(flavors[i])) {
                        chosen = flavors[i];
                        if (logger.isFinerEnabled()) {
                            logger.finer("Chosen flavor: " + chosen);
                        }
                        break;
                    }
                }
            } else {
                // Non-local transfers are read as strings without checking that the flavor is
                // offered; if it is not, the UnsupportedFlavorException handler below completes
                // the drop as failed.
                chosen = DataFlavor.stringFlavor;
            }

            if (chosen == null) {
                dtde.rejectDrop();
                return;
            }

            // Get the drag source actions. If there is an issue, then bail out since they won't be able to drop.
            int sa = dtde.getSourceActions();
            // A source that offers neither copy nor move is refused here as well as during the
            // drag.
            if ((sa & acceptableActions) == 0) {
                dtde.rejectDrop();
                return;
            }

            // The drop is accepted before the data is read; the paths below end with dropComplete
            // true, or false after a caught exception.
            dtde.acceptDrop(dtde.getDropAction());
            try {
                Transferable transferable = dtde.getTransferable();

                if (chosen.equals(DataFlavor.stringFlavor)) {
                    String type = (String) transferable.getTransferData(chosen);
                    if (logger.isDebugEnabled()) {
                        logger.debug("Valid data drop occurred. Processing drop of type: " + type);
                    }
                    editor.addItem(type, dtde.getLocation());
                }

                if (chosen.equals(CommandSetSelection.SET_FLAVOR)) {
                    CommandSet set = (CommandSet) transferable.getTransferData(chosen);
                    if (logger.isDebugEnabled()) {
                        logger.debug("Valid data drop occurred. Processing drop of set: " + set.getName());
                    }
                    if (logger.isDebugEnabled()) {
                        logger.debug("Drop action: " + dtde.getDropAction() + " drag option: " + dtde.getSourceActions());
                    }
                    // Any action other than copy, a move included, moves the original set instead
                    // of adding a clone.
                    if (dtde.getDropAction() == DnDConstants.ACTION_COPY) {
                        CommandSet clone = (CommandSet) set.clone();
                        editor.addItem(clone, dtde.getLocation(), true );
                    } else {
                        editor.moveItem(set, dtde.getLocation());
                    }
                }

                if (chosen.equals(CommandSelection.COMMAND_FLAVOR)) {
                    Command cmd = (Command) transferable.getTransferData(chosen);

                    if (logger.isDebugEnabled()) {
                        logger.debug("Valid data drop occurred. Processing drop of command: " + cmd.getName());
                    }
                    if (logger.isDebugEnabled()) {
                        logger.debug("Drop action: " + dtde.getDropAction() + 
                        		" drag option: " + dtde.getSourceActions()+" Move: "+DnDConstants.ACTION_MOVE+" Copy: "+DnDConstants.ACTION_COPY+" Copy and Move: "+DnDConstants.ACTION_COPY_OR_MOVE);
                    }
                    // Commands follow the same rule: copy adds a clone, every other action moves
                    // the dragged command.
                    if (dtde.getDropAction() == DnDConstants.ACTION_COPY) {
                        Command clone = (Command) cmd.clone();
                        editor.addItem(clone, dtde.getLocation(), true);
                    } else {
                        editor.moveItem(cmd, dtde.getLocation());
                    }
                }
                dtde.dropComplete(true);
            } catch (UnsupportedFlavorException e) {
                ExceptionHandler.handleException(e);
                dtde.dropComplete(false);
            } catch (IOException e) {
                ExceptionHandler.handleException(e);
                dtde.dropComplete(false);
            }
        }
    }

    /**
     * Provides the data for drags started from this panel, built from the editor's current
     * selection and not from the component passed in.
     */
    public class CommandTransferHandler extends TransferHandler {
        
        protected Transferable createTransferable(JComponent c) {
            if (logger.isDebugEnabled()) {
                logger.debug("Creating transferable from component: " + c.getClass().getName());
            }

            Transferable trf = null;

            IBaseCommand curSelection = editor.getCurSelection();
            // Anything that is not an ICommand is wrapped as a command set; mouseDragged starts a
            // drag only when the selection is not null.
            if (curSelection instanceof ICommand) {
                trf = new CommandSelection((Command) curSelection);
            } else {
                trf = new CommandSetSelection((CommandSet) curSelection);
            }

            return trf;
        }

        /**
         * The transfer handlers source actions are the various combinations of the
         * DnD commands. 
         */
        public int getSourceActions(JComponent c) {
            // Both copy and move are offered; mouseDragged picks which one through the control
            // key.
            return COPY_OR_MOVE;
        }

        /**
         * Executed after the drop has been completed; only logs the type of transfer executed.
         */
        protected void exportDone(JComponent c, Transferable data, int action) {
            if (logger.isDebugEnabled()) {
                logger.debug("DND done: " + action);
            }
        }
    }

    /**
     * Tracks the press that may start a drag: mousePressed records it and selects the entry,
     * mouseDragged exports once the pointer has moved more than 5 pixels on either axis, and a
     * started drag or mouseReleased clears it, so each press exports at most once.
     */
    class DragAndDropMouseAdapter extends MouseInputAdapter {
        // Listens to drags initiated from this component.
        MouseEvent firstMouseEvent = null;
        
        /**
         * When the mouse is dragged far enough from the point where it was pressed,
         * start a drag of the current selection.
         */
        public void mouseDragged(MouseEvent e) {
            if (logger.isDebugEnabled()) {
                logger.debug("Mouse dragged.");
            }
            // Without a recorded press, such as after a drag has already started, drag events are
            // ignored.
            if (firstMouseEvent != null) {
                e.consume();

                // Nothing to drag without a selection.
                if (editor.getCurSelection() == null) {
                    if (logger.isDebugEnabled()) {
                        logger.debug("Mouse dragged over");
                    }
                    return;
                }

                // Holding the control key copies, otherwise the item is moved.
                // The drag only starts once the mouse has moved a small distance
                // from the press point, so a slight movement while clicking does
                // not start a drag.
                int ctrlMask = InputEvent.CTRL_DOWN_MASK;
                int action = (e.getModifiersEx() & ctrlMask) == ctrlMask ? TransferHandler.COPY : TransferHandler.MOVE;

                int dx = Math.abs(e.getX() - firstMouseEvent.getX());
                int dy = Math.abs(e.getY() - firstMouseEvent.getY());
                // Arbitrarily define a 5-pixel shift as the
                // official beginning of a drag.
                if (dx > 5 || dy > 5) {
                    JComponent c = (JComponent) e.getSource();
                    TransferHandler handler = c.getTransferHandler();
                    // The original press event is passed, so the drag begins from the point where
                    // the entry was grabbed.
                    handler.exportAsDrag(c, firstMouseEvent, action);
                    firstMouseEvent = null;
                }
            }
        }

        public void mousePressed(MouseEvent e) {
            JComponent c = (JComponent) e.getSource();
            if (logger.isDebugEnabled()) {
                logger.debug("Mouse pressed on component: " + c.getClass().getName());
            }

            // The press is stored before selection so a following drag can measure distance from
            // it.
            firstMouseEvent = e;
            e.consume();

            processMousePress(e.getPoint());
        }
        
       public void mouseClicked(MouseEvent e) {
            // Check to see which node was clicked on.
            if (logger.isDebugEnabled()) {
                logger.debug("Mouse clicked on display panel at location: "+e.getPoint()+" click count: "+e.getClickCount());
            }
            // Single clicks are left alone here because the press already selected the entry.
            if (e.getClickCount() > 1) {
                processMouseClick(e.getPoint(), e.getClickCount());
            }            
        }

        public void mouseReleased(MouseEvent e) {
            JComponent c = (JComponent) e.getSource();
            if (logger.isDebugEnabled()) {
                logger.debug("Mouse released on component: " + c.getClass().getName());
            }
            // Clearing on release prevents a later drag from measuring against a stale press.
            firstMouseEvent = null;
        }
    } 
}
