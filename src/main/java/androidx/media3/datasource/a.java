package androidx.media3.datasource;

import com.google.common.base.Predicate;

import java.util.Map;

public final class a implements Predicate {
    public final int j;

    public a(int i) {
        this.j = i;
    }

    @Override // com.google.common.base.Predicate
    public final boolean apply(Object obj) {
        // Only 0 tests a Map.Entry; any other value of j casts the argument to String. Both keep
        // what has a non-null header name.
        switch (this.j) {
            case 0:
                return ((Map.Entry) obj).getKey() != null;
            default:
                return (String) obj != null;
        }
    }
}
