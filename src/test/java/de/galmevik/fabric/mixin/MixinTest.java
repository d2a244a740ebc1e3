package de.galmevik.fabric.mixin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.galmevik.fabric.GameAccess;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Portal;

import org.junit.jupiter.api.Test;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Job 27: the mixin handlers, called as the woven game would call them, inside and outside a map world. */
class MixinTest {
    private static final String CTOR = "(Lnet/minecraft/world/entity/EntityType;Lnet/minecraft/world/level/Level;)V";

    /**
     * The mixin class rebuilt with its target as superclass, as Mixin merges the handler into the target, so
     * that "this" is the entity.
     */
    static Object woven(Class<?> mixin, Class<? extends Entity> target, EntityType<?> type, Level level) throws Exception {
        ClassWriter w = new ClassWriter(ClassWriter.COMPUTE_MAXS);
        String sup = Type.getInternalName(target);
        try (var in = mixin.getResourceAsStream(mixin.getSimpleName() + ".class")) {
            new ClassReader(in).accept(new ClassVisitor(Opcodes.ASM9, w) {
                @Override
                public void visit(int v, int access, String name, String sig, String superName, String[] interfaces) {
                    super.visit(v, access, name, sig, sup, interfaces);
                }

                @Override
                public MethodVisitor visitMethod(int access, String name, String desc, String sig, String[] exceptions) {
                    if (!name.equals("<init>")) {
                        return super.visitMethod(access, name, desc, sig, exceptions);
                    }
                    MethodVisitor m = super.visitMethod(Opcodes.ACC_PUBLIC, name, CTOR, null, null);
                    m.visitCode();
                    m.visitVarInsn(Opcodes.ALOAD, 0);
                    m.visitVarInsn(Opcodes.ALOAD, 1);
                    m.visitVarInsn(Opcodes.ALOAD, 2);
                    m.visitMethodInsn(Opcodes.INVOKESPECIAL, sup, "<init>", CTOR, false);
                    m.visitInsn(Opcodes.RETURN);
                    m.visitMaxs(3, 3);
                    m.visitEnd();
                    return null;
                }
            }, 0);
        }
        byte[] bytes = w.toByteArray();
        ClassLoader loader = new ClassLoader(mixin.getClassLoader()) {
            @Override
            protected synchronized Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                if (!name.equals(mixin.getName())) {
                    return super.loadClass(name, resolve);
                }
                Class<?> c = findLoadedClass(name);
                return c != null ? c : defineClass(name, bytes, 0, bytes.length);
            }
        };
        return loader.loadClass(mixin.getName()).getConstructor(EntityType.class, Level.class).newInstance(type, level);
    }

    private static Object call(Object self, Class<?> mixin, String handler, Object... args) throws Exception {
        Method m = List.of((self == null ? mixin : self.getClass()).getDeclaredMethods()).stream().filter(x -> x.getName().equals(handler)).findFirst().orElseThrow();
        m.setAccessible(true);
        return m.invoke(self, args);
    }

    /** Which hooks cancel their target, in the order furnace, advancement, recipe, push, push on the client, portal. */
    private static List<Object> hooks(Minecraft mc) throws Exception {
        CallbackInfo furnace = new CallbackInfo("serverTick", true);
        call(null, FurnaceMixin.class, "galmevik$noTick", null, BlockPos.containing(0, 0, 0), Blocks.STONE.defaultBlockState(), null, furnace);
        CallbackInfoReturnable<Boolean> award = new CallbackInfoReturnable<>("award", true, true);
        call(new ProgressMixin(), ProgressMixin.class, "galmevik$noAdvancements", new AdvancementHolder("a"), "c", award);
        CallbackInfoReturnable<Integer> recipes = new CallbackInfoReturnable<>("awardRecipes", true, 1);
        call(new RecipeMixin(), RecipeMixin.class, "galmevik$noRecipes", List.of(), recipes);
        Level server = mc.player.level();
        Object[] push = {new CallbackInfo("pushEntities", true), new CallbackInfo("pushEntities", true)};
        call(woven(PushMixin.class, LivingEntity.class, EntityTypes.SHEEP, server), PushMixin.class, "galmevik$noPush", push[0]);
        call(woven(PushMixin.class, LivingEntity.class, EntityTypes.SHEEP, mc.level), PushMixin.class, "galmevik$noPush", push[1]);
        CallbackInfo portal = new CallbackInfo("setAsInsidePortal", true);
        call(woven(EntityPortalMixin.class, Entity.class, EntityTypes.SHEEP, server), EntityPortalMixin.class, "galmevik$mapPortal",
                (Portal) Blocks.NETHER_PORTAL, BlockPos.containing(0, 0, 0), portal);
        ViewDistanceMixin view = new ViewDistanceMixin();
        Field f = ViewDistanceMixin.class.getDeclaredField("server");
        f.setAccessible(true);
        f.set(view, mc.getSingleplayerServer());
        return List.of(furnace.isCancelled(), award.getReturnValue(), recipes.getReturnValue(),
                ((CallbackInfo) push[0]).isCancelled(), ((CallbackInfo) push[1]).isCancelled(), portal.isCancelled(),
                call(view, ViewDistanceMixin.class, "galmevik$capViewDistance", 20));
    }

    @Test
    void hooksHoldInTheMapWorldOnly() throws Exception {
        Minecraft mc = GameAccess.joinDemo();
        // Anonymous sessions have a radius of 12, so the map server sees at most 9 chunks.
        assertEquals(List.of(true, false, 0, true, false, true, 9), hooks(mc));
        // A world that is still open but no longer attached to a session keeps every vanilla behaviour.
        GameAccess.closeSession();
        assertEquals(List.of(false, true, 1, false, false, false, 20), hooks(mc));
        GameAccess.home();
    }
}
