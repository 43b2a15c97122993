// Stand-in for TypeBuilder's ikidou.reflect.TypeBuilder: builds generic java.lang.reflect.Types at run time.
package ikidou.reflect;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/**
 * {@code newInstance(List.class).beginSubType(X.class).endSubType().build()} is List&lt;X&gt;;
 * {@code newInstance(Map.class).addTypeParam(String.class).addTypeParam(String.class).build()} is Map&lt;String, String&gt;.
 * A builder without type parameters builds its raw class.
 */
public class TypeBuilder {

    private final TypeBuilder parent;
    private final Class<?> raw;
    private final List<Type> args = new ArrayList<>();

    private TypeBuilder(Class<?> raw, TypeBuilder parent) {
        this.raw = raw;
        this.parent = parent;
    }

    public static TypeBuilder newInstance(Class<?> raw) {
        return new TypeBuilder(raw, null);
    }

    /** Starts a type parameter that has type parameters itself; end it with {@link #endSubType()}. */
    public TypeBuilder beginSubType(Class<?> raw) {
        return new TypeBuilder(raw, this);
    }

    /** Ends the type parameter begun by {@link #beginSubType}: adds it to the enclosing builder and returns that. */
    public TypeBuilder endSubType() {
        if (parent == null) throw new IllegalStateException("endSubType() without beginSubType()");
        parent.args.add(build());
        return parent;
    }

    /**
     * Only Class arguments are taken here; the library also accepts any Type and adds wildcards
     * through addTypeParamExtends and addTypeParamSuper, which this stub lacks.
     */
    public TypeBuilder addTypeParam(Class<?> type) {
        args.add(type);
        return this;
    }

    public Type build() {
        if (args.isEmpty()) return raw;
        return new ParameterizedTypeImpl(raw, args.toArray(new Type[0]));
    }

    private static final class ParameterizedTypeImpl implements ParameterizedType {
        private final Class<?> raw;
        private final Type[] args;

        ParameterizedTypeImpl(Class<?> raw, Type[] args) {
            this.raw = raw;
            this.args = args;
        }

        @Override
        public Type[] getActualTypeArguments() {
            return args.clone();
        }

        @Override
        public Type getRawType() {
            return raw;
        }

        @Override
        public Type getOwnerType() {
            return raw.getDeclaringClass();
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof ParameterizedType)) return false;
            ParameterizedType that = (ParameterizedType) o;
            return raw.equals(that.getRawType()) && Objects.equals(getOwnerType(), that.getOwnerType())
                    && Arrays.equals(args, that.getActualTypeArguments());
        }

        @Override
        public int hashCode() {
            return Arrays.hashCode(args) ^ raw.hashCode() ^ Objects.hashCode(getOwnerType());
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder(raw.getName()).append('<');
            for (int i = 0; i < args.length; i++) {
                if (i > 0) sb.append(", ");
                sb.append(args[i].getTypeName());
            }
            return sb.append('>').toString();
        }
    }
}
