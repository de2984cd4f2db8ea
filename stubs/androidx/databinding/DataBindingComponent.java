// Stand-in for androidx data binding's runtime (not served from Maven Central): the generated
// interface that hands binding adapters their instances; the project's layouts use none.
package androidx.databinding;

public interface DataBindingComponent {
}
