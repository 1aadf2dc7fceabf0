/*
 * Gives scan tasks a distinct wrapper type over the native task without adding members.
 */
package tr.com.welnoria.deepblack;

public class IScanTask extends ITask {
    public IScanTask(long instance) {
        super(instance);
    }
}
