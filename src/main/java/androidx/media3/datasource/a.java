package androidx.media3.datasource;

import java.util.Map;

import unnamed.Filter;

public final class a implements Filter {
    public final int j;

    public a(int i) {
        this.j = i;
    }

    @Override // unnamed.Filter
    public final boolean apply(Object obj) {
        // Only 0 tests a Map.Entry; any other value of j casts the argument to String.
        switch (this.j) {
            case 0:
                return DefaultHttpDataSource.NullFilteringHeadersMap.b((Map.Entry) obj);
            default:
                return DefaultHttpDataSource.NullFilteringHeadersMap.c((String) obj);
        }
    }
}
