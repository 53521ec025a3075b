// Stands in for the zbar barcode library (net.sourceforge.zbar, native, not served): the codes found by the last scan.
package net.sourceforge.zbar;

import java.util.ArrayList;
import java.util.Iterator;

public class SymbolSet implements Iterable<Symbol> {
    final ArrayList<Symbol> symbols = new ArrayList<>();

    @Override
    public Iterator<Symbol> iterator() {
        return symbols.iterator();
    }
}
