// Stand-in for a guide-overlay library (no registry serves it; the app imports it obfuscated as
// f.a.a.*): the overlay's callbacks. a_3.a() is called when the overlay is tapped.
package f.a.a.c;

public interface a_2 {
    interface a_3 {
        void a();
    }
}
