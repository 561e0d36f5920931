// Not built. Library lines of CustomProgramManager that were inlined by R8 and are replaced by the
// served library calls (ShortcutManagerCompat, ShortcutInfo.Builder, ShortcutManager), kept here
// unchanged. ShortcutBuilderUtils/ShortcutSupport/IconUtils were the library's shortcut helpers;
// prepare() set up nothing the app reads.

    // addLauncherShortcut
    if (!ShortcutSupport.isSupported(context)) return;

    // createDynamicShortcut
      !ShortcutSupport.isSupported(context)
    ShortcutBuilderUtils.prepare();
    ShortcutInfo.Builder builder = ShortcutBuilderUtils.createBuilder(context, "custom_program_" + customProgram.getUID());
    builder.setIcon(IconUtils.getIcon(getShortcutIconRes(customProgram), context));
    ShortcutBuilderUtils.addDynamicShortcuts(
        context.getSystemService(ShortcutManager.class),
      shortcutInfo);
