package org.obbetec.workflow.ui;

import java.awt.Point;
import java.awt.Shape;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * Basic functionality required of anything
 * used to render something code related.
 */
public abstract class Renderer implements IRenderer {
    
    protected boolean selected;
    
    //figure out whether the component has been exploded already
    protected boolean viewExploded;
    
    //how much distance should go between sections
    public static int separator = 50;
    
    /** a default implementation that contains no point
     */
    public boolean contains(Point point) {
        // A renderer that does not override this can never be hit by a point.
        return false;
    }
 
    public boolean isSelected() {
        return selected;
    }
    
    public void setSelected(boolean selected) {
        this.selected = selected;
    }
        
    /**
     * Creates a control point at a particular location on the screen.
     */
    protected Shape getControlPoint(Point2D point) {
        // A 4x4 square centred on the point. side / 2 is integer division (2), so a point at
        // (10,10) gives a square from (8,8) to (12,12).
        int side = 4;
        return new Rectangle2D.Double(point.getX() - side /2, point.getY() - side / 2, side, side);
    }
   
    public boolean isViewExploded() {
        return this.viewExploded;
    }
    
    public void setViewExploded(boolean viewExploded) {
        this.viewExploded = viewExploded;
    }
}
