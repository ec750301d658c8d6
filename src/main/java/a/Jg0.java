/*
 * Declares an interface that extends Android's Menu and adds no members.
 */
package a;

import android.view.Menu;

public interface Jg0 extends Menu {
}
