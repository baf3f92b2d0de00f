/*
 * Plain stand-in for the proxy's own implementations of bungeecord-api's interfaces: players, their server
 * connections, backend servers, the console and the scheduler. The members it is given do their work; what reaches
 * a player or the console (messages, the tab list, packets) is printed as one line "[name] member arguments";
 * getName is the name, equals and hashCode are the object's identity; any other member throws
 * UnsupportedOperationException.
 */
package net.md_5.bungee;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiFunction;
import java.util.stream.Collectors;

import net.md_5.bungee.api.chat.BaseComponent;

public class StandIn implements InvocationHandler {

    private static final List<String> PRINTED = Arrays.asList("sendMessage", "sendMessages", "setTabHeader", "sendPacket");

    private final String name;
    private final Map<String, BiFunction<Object, Object[], Object>> members = new ConcurrentHashMap<>();

    public StandIn(String name) {
        this.name = name;
        this.with("getName", (self, args) -> name).with("toString", (self, args) -> name);
        this.with("equals", (self, args) -> self == args[0]).with("hashCode", (self, args) -> System.identityHashCode(self));
    }

    public StandIn with(String member, BiFunction<Object, Object[], Object> body) {
        this.members.put(member, body);
        return this;
    }

    public <T> T as(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, this));
    }

    @Override
    public Object invoke(Object self, Method method, Object[] args) {
        String member = method.getName();

        if (this.members.containsKey(member))
            return this.members.get(member).apply(self, args);

        // Unlike BungeeCord's own classes, which implement every member, a member that is neither
        // given nor printed throws.
        if (!PRINTED.contains(member))
            throw new UnsupportedOperationException(member);

        System.out.println("[" + this.name + "] " + member + " " + text(args));

        return null;
    }

    private static String text(Object arg) {
        if (arg instanceof Object[])
            return Arrays.stream((Object[]) arg).map(StandIn::text).collect(Collectors.joining(" | "));

        return arg instanceof BaseComponent ? ((BaseComponent) arg).toPlainText() : String.valueOf(arg);
    }

}
