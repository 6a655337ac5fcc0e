// Stand-in for Minecraft 1.21.1 (Mojang names): only the members this mod calls.
package net.minecraft.resources;

public final class ResourceLocation implements Comparable<ResourceLocation> {
    private final String namespace;
    private final String path;

    /** Public here because the Forge 1.20.1 classes construct it directly. */
    public ResourceLocation(String namespace, String path) {
        // Throws IllegalArgumentException here; the game throws ResourceLocationException for a
        // bad character.
        if (!validNamespace(namespace) || !validPath(path))
            throw new IllegalArgumentException("Non [a-z0-9_.-] character in location: " + namespace + ":" + path);
        this.namespace = namespace;
        this.path = path;
    }

    public static ResourceLocation fromNamespaceAndPath(String namespace, String path) {
        return new ResourceLocation(namespace, path);
    }

    public static ResourceLocation withDefaultNamespace(String path) {
        return new ResourceLocation("minecraft", path);
    }

    /** "stone" means "minecraft:stone"; null for anything that is not a valid location. */
    public static ResourceLocation tryParse(String s) {
        if (s == null) return null;
        int i = s.indexOf(':');
        String ns = i >= 0 ? s.substring(0, i) : "minecraft";
        String path = i >= 0 ? s.substring(i + 1) : s;
        if (ns.isEmpty()) ns = "minecraft";
        return validNamespace(ns) && validPath(path) ? new ResourceLocation(ns, path) : null;
    }

    private static boolean validNamespace(String s) { return s != null && s.matches("[a-z0-9_.-]+"); }
    private static boolean validPath(String s) { return s != null && s.matches("[a-z0-9_./-]+"); }

    public String getNamespace() { return namespace; }
    public String getPath() { return path; }
    public String toLanguageKey(String type) { return type + "." + namespace + "." + path.replace('/', '.'); }

    @Override public String toString() { return namespace + ":" + path; }
    @Override public boolean equals(Object o) {
        return o instanceof ResourceLocation r && r.namespace.equals(namespace) && r.path.equals(path);
    }
    @Override public int hashCode() { return 31 * namespace.hashCode() + path.hashCode(); }
    /**
     * Sorts by the joined "namespace:path" text; the game compares paths first and namespaces only
     * on a tie.
     */
    @Override public int compareTo(ResourceLocation o) { return toString().compareTo(o.toString()); }
}
