// Stand-in for Fabric Loader's class transformation (Fabric is not served here): applies the mod's mixin
// config to the compiled stand-in game classes, client side, as the loader does when the game loads them.
// The build runs it on the class folder after compiling; classes that are already woven are left alone.
package net.fabricmc.loader.impl;

import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public final class MixinWeaver {
    private static final String MERGED = "Lorg/spongepowered/asm/mixin/transformer/meta/MixinMerged;";

    /** Weaves the classes under the folder given as the only argument. */
    public static void main(String[] args) throws Exception {
        Path classes = Path.of(args[0]);
        MixinBootstrap.init();
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        Mixins.addConfiguration("galmevik.mixins.json");
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        IMixinTransformer transformer = MixinService.transformers.createTransformer();
        List<Path> files;
        try (Stream<Path> walk = Files.walk(classes.resolve("net/minecraft"))) {
            files = walk.filter(f -> f.toString().endsWith(".class")).sorted().toList();
        }
        for (Path f : files) {
            byte[] bytes = Files.readAllBytes(f);
            // Rerunning on this folder would otherwise feed Mixin its own output and apply the
            // mixins a second time.
            if (woven(bytes)) {
                continue;
            }
            String rel = classes.relativize(f).toString();
            String name = rel.substring(0, rel.length() - ".class".length()).replace('/', '.');
            byte[] out = transformer.transformClassBytes(name, name, bytes);
            if (out != bytes) {
                Files.write(f, out);
            }
        }
    }

    /** A class that Mixin has woven carries merged members. */
    private static boolean woven(byte[] bytes) throws IOException {
        ClassNode node = new ClassNode();
        new ClassReader(bytes).accept(node, ClassReader.SKIP_CODE);
        return node.methods.stream().flatMap(m -> Stream.of(m.visibleAnnotations, m.invisibleAnnotations))
                .anyMatch(list -> list != null && list.stream().anyMatch(a -> a.desc.equals(MERGED)));
    }

    private MixinWeaver() {
    }
}
