package androidx.databinding;

/**
 * Written by hand in place of the class the data-binding compiler generates. The app declares no
 * instance binding adapters, so the component has no members.
 */
public interface DataBindingComponent {
}
