// Replacement for the generated android.databinding.DataBindingComponent that the data-binding compiler writes into
// an app (the served runtime com.android.databinding:library 1.3.1 expects it). The app declares no binding adapters
// with instance methods, so the component has no getters.
package android.databinding;

public interface DataBindingComponent {
}
