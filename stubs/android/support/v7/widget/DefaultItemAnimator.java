// Stand-in for the support library's DefaultItemAnimator, which no registry here serves; the
// RecyclerView stand-in does not animate its rows, so it only keeps the given animator.
package android.support.v7.widget;

public class DefaultItemAnimator extends RecyclerView.ItemAnimator {
}
