package unnamed;

import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

/**
 * Listens for every outcome of a task: success, failure or cancel.
 */
public interface ResultCallback3 extends OnSuccessListener<Object>, OnFailureListener, OnCanceledListener {
}
