package android.databinding;

/**
 * The app's binding component. It declares no binding adapters, so it is empty (the data binding
 * compiler normally generates it).
 */
public interface DataBindingComponent {
}
