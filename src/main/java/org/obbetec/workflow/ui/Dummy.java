/*
 * An empty AWT Component subclass that adds no fields or behaviour.
 */
package org.obbetec.workflow.ui;

import java.awt.Component;

public class Dummy extends Component {
}
