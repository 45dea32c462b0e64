package com.duowan.kinds;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.duowan.mobile.main.kinds.wrapper.KindWrapper;

import kotlin.Metadata;

import org.jetbrains.annotations.NotNull;

@Metadata(mv = { 1, 1, 9 }, d1 = "\u0000" +
    "0\n\u0002\u0018\u0002\n\u0002\u0010\u0000\n\u0002\b\u0002\n\u0002\u0010%\n\u0002\u0010\u000e\n\u0002\u0018" +
    "\u0002\n\u0002\u0018\u0002\n\u0002\b\u0005\n\u0002\u0018\u0002\n\u0002\b\u0003\n\u0002\u0010\u0002\n\u0002" +
    "\b\u0002\b\u00c6\u0002\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002J\r\u0010" +
    "\u0010\u001a\u00020\u0011H\u0000\u00a2\u0006\u0002\b\u0012R.\u0010\u0003\u001a\u0016\u0012\u0004" +
    "\u0012\u00020\u0005\u0012\f\u0012\n\u0012\u0006\b\u0001\u0012\u00020\u00070\u00060\u0004X" +
    "\u0086\u000e\u00a2\u0006\u000e\n\u0000\u001a\u0004\b\b\u0010\t\"\u0004\b\n" +
    "\u0010\u000bR>\u0010\f\u001a&\u0012\f\u0012\n\u0012\u0006\b\u0001\u0012\u00020" +
    "\u00070\u0006\u0012\u0014\u0012\u0012\u0012\u000e\b\u0001\u0012\n\u0012" +
    "\u0002\b\u0003\u0012\u0002\b\u00030\r0\u00060\u0004X\u0086\u000e" +
    "\u00a2\u0006\u000e\n\u0000\u001a\u0004\b\u000e\u0010\t\"\u0004\b\u000f\u0010" +
    "\u000b\u00a8\u0006\u0013",
    d2 = { "Lcom/duowan/mobile/main/kinds/KindHouse;",
        "", "()V", "mFeatureClzs", "", "", "Ljava/lang/Class;", "Lcom/duowan/mobile/main/kinds/Kind;",
        "getMFeatureClzs", "()Ljava/util/Map;", "setMFeatureClzs", "(Ljava/util/Map;)V", "mFeatureWrappers",
        "Lcom/duowan/mobile/main/kinds/wrapper/KindWrapper;", "getMFeatureWrappers", "setMFeatureWrappers", "clear", "",
        "clear$kinds_api_release", "kinds-api_release" }
)
public final class FeatureRegistry extends Object {
  @NotNull
  private static Map<String, Class<? extends Kind>> featureClasses = new ConcurrentHashMap<>();

  @NotNull
  private static Map<Class<? extends Kind>, Class<? extends KindWrapper<?, ?>>> featureWrappers = new ConcurrentHashMap<>();

  public static final FeatureRegistry INSTANCE;

  private FeatureRegistry() {
    super();
  }

  @NotNull()
  public final Map<Class<? extends Kind>, Class<? extends KindWrapper<?, ?>>> getFeatureWrappers() {
    return this.featureWrappers;
  }

  static {
    INSTANCE = new FeatureRegistry();
  }
}
