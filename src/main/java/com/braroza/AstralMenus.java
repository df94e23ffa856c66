/*
 * Rearranges a fixed set of built-in menu screens into a custom layout and draws its own header,
 * panels and detail pane over them. prepare snapshots a screen's children, widget bounds and list
 * geometry into one static State, then moves the list and buttons; restore writes the recorded
 * bounds back, and beforeInit calls it so a rebuild starts from the snapshot. Each frame,
 * beginFrame drops the layout if the screen gained an unrecorded child, and render and chrome draw
 * only while active holds for that same screen. Screens marked chromeOnly keep their widgets in
 * place and only get a backdrop panel and native text for the whole frame. List geometry is read
 * and set by reflection, trying several method names and falling back to fields.
 */
package com.braroza;

import com.braroza.video.VideoBackground;

public final class AstralMenus {
    /**
     * The single layout snapshot; null means no screen is being laid out.
     */
    private static State state;
    /**
     * True while render draws the children, or for a whole frame on a chromeOnly screen;
     * nativeText() reports it only while active.
     */
    private static boolean nativeText;

    private AstralMenus() {
    }

    /**
     * Undoes any applied layout and clears the text flag, so the next layout pass starts from the
     * recorded geometry.
     */
    public static void beforeInit() {
        restore();
        nativeText = false;
    }

    private static void restore() {
        final var previous = state;
        // Cleared before restoring, so active() is already false while bounds are written back.
        state = null;
        // A chromeOnly layout never moved anything, so there is nothing to undo.
        if (previous == null || previous.chromeOnly) return;
        for (var bounds : previous.originalBounds) {
            bounds.restore();
        }
        // A width of zero means list geometry was never recorded, and resizing to it would
        // collapse the list.
        if (previous.list != null && previous.originalListWidth > 0) {
            resize(previous.list, previous.originalListWidth, previous.originalListHeight, previous.originalListX, previous.originalListY, previous.originalScreenHeight);
        }
    }

    // Reads the list geometry through the current accessors, or through the older fields when they are missing.
    private static boolean listBounds(State next) {
        try {
            try {
                // A NoSuchMethodException from any of these lookups switches to the field path;
                // any other reflective or runtime failure returns false and prepare abandons the
                // layout.
                next.originalListX = (int) next.list.getClass().getMethod("method_46426").invoke(next.list);
                next.originalListY = (int) next.list.getClass().getMethod("method_46427").invoke(next.list);
                next.originalListWidth = (int) next.list.getClass().getMethod("method_25368").invoke(next.list);
                next.originalListHeight = (int) next.list.getClass().getMethod("method_25364").invoke(next.list);
            } catch (NoSuchMethodException ignored) {
                next.originalListX = legacyField(next.list, "field_19088");
                next.originalListY = legacyField(next.list, "field_19085");
                next.originalListWidth = legacyField(next.list, "field_22742");
                // The field path stores an absolute bottom edge, so height is bottom minus top,
                // e.g. 200 - 32 = 168; the legacy resize turns it back into y + height = 200.
                next.originalListHeight = legacyField(next.list, "field_19086") - next.originalListY;
            }
            return true;
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            return false;
        }
    }

    private static int legacyField(Object list, String name) throws ReflectiveOperationException {
        // Looked up on class_350 itself, so the field is found even when the list is a subclass; a
        // missing field surfaces as ReflectiveOperationException to listBounds.
        var field = net.minecraft.class_350.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.getInt(list);
    }

    private static void checkOwner(net.minecraft.class_437 owner) {
        // If any child is neither in the snapshot nor a shortcut, the screen has rebuilt or added
        // widgets, so the layout is undone rather than applied to unknown controls.
        if (!active(owner)) return;
        for (var child : owner.method_25396()) {
            if (state.originalChildren.contains(child)) continue;
            if (owner instanceof ShortcutHost host && host.evatex$isShortcut(child)) continue;
            restore();
            return;
        }
    }

    public static void prepare(net.minecraft.class_437 owner) {
        // Returns before clearing state; active() is already false while suspended.
        if (EvatexRecovery.suspended()) return;
        // Drops an earlier snapshot without restoring it.
        state = null;
        // Same field_1687 condition that active() checks each frame.
        if (net.minecraft.class_310.method_1551().field_1687 != null) return;
        if (!VideoMenuConfig.load().customMainMenu) return;
        // Only these three exact classes get the full list layout; subclasses do not match.
        final var browser = owner.getClass() == net.minecraft.class_500.class
                || owner.getClass() == net.minecraft.class_526.class
                || owner.getClass() == net.minecraft.class_429.class;
        // Support screens must come from the net.minecraft. package, and become chromeOnly
        // layouts.
        final var support = owner.getClass().getName().startsWith("net.minecraft.")
                && (owner instanceof net.minecraft.class_4667
                || owner.getClass() == net.minecraft.class_5375.class
                || owner.getClass() == net.minecraft.class_8219.class
                || owner.getClass() == net.minecraft.class_5235.class
                || owner.getClass() == net.minecraft.class_524.class
                || owner.getClass() == net.minecraft.class_525.class);
        if (!browser && !support) return;
        // Screens smaller than 480 by 270 keep their native layout.
        if (owner.field_22789 < 480 || owner.field_22790 < 270) return;
        final var next = new State(owner);
        next.chromeOnly = !browser;
        for (var child : owner.method_25396()) {
            // Shortcut children are left out of the snapshot and never moved.
            if (owner instanceof ShortcutHost host && host.evatex$isShortcut(child)) continue;
            // Any child from outside net.minecraft. aborts the whole layout; nothing has been
            // moved yet because state is still unset.
            if (!child.getClass().getName().startsWith("net.minecraft.")) return;
            next.originalChildren.add(child);
            // Every class_339 child's position and width is recorded for restore, including ones
            // that are later left in place.
            if (child instanceof net.minecraft.class_339 widget)
                next.originalBounds.add(new Bounds(widget, widget.method_46426(), widget.method_46427(), widget.method_25368()));
            // The last class_350 child becomes the list; class_7842 children are recorded but
            // never repositioned.
            if (child instanceof net.minecraft.class_350<?>) next.list = (net.minecraft.class_350<?>) child;
            else if (child instanceof net.minecraft.class_339 && !(child instanceof net.minecraft.class_7842)) next.controls.add((net.minecraft.class_339) child);
        }
        if (next.chromeOnly) {
            state = next;
            // Three percent of the width, at least 14: width 854 gives 25, width 480 gives 14.
            next.margin = Math.max(14, (int) (owner.field_22789 * 0.03));
            return;
        }
        // Only class_429 may go without a list.
        if (owner.getClass() != net.minecraft.class_429.class && next.list == null) return;
        final var width = owner.field_22789;
        final var height = owner.field_22790;
        // Kept for the legacy resize call during restore.
        next.originalScreenHeight = height;
        if (next.list != null && !listBounds(next)) return;
        next.margin = Math.max(14, (int) (width * 0.03));
        // With height 480 the list spans 82 to 408; class_500 uses 92 to 427 to leave room for its
        // action row and footer.
        next.top = 82;
        next.bottom = height - 72;
        if (owner instanceof net.minecraft.class_500) {
            next.top = 92;
            next.bottom = height - 53;
        }
        // Width 854 gives margin 25, listWidth 495, detailX 536 and detailWidth 293, so the detail
        // pane ends one margin from the right edge.
        next.listWidth = (int) (width * 0.58);
        next.detailX = next.margin + next.listWidth + 16;
        next.detailWidth = width - next.margin - next.detailX;
        state = next;
        // If resizing fails the snapshot is withdrawn; no button has been moved yet, so the screen
        // stays native.
        if (next.list != null && !resize(next.list, next.listWidth, next.bottom - next.top, next.margin, next.top, height)) {
            state = null;
            return;
        }
        final var controls = new java.util.ArrayList<net.minecraft.class_339>();
        for (var control : next.controls) {
            // class_342 widgets sit in a strip above the list at y 59, inset 8 px on each side.
            if (control instanceof net.minecraft.class_342) {
                control.method_46421(next.margin + 8);
                control.method_46419(59);
                control.method_25358(next.listWidth - 16);
            } else {
                controls.add(control);
            }
        }
        if (owner instanceof net.minecraft.class_429) {
            final var options = new java.util.ArrayList<net.minecraft.class_339>();
            final var footer = new java.util.ArrayList<net.minecraft.class_339>();
            for (var widget : controls) {
                final var text = widget.method_25369().getString();
                // Footer buttons are picked by comparing labels with the translated done and back
                // strings.
                if (text.equals(text("gui.done")) || text.equals(text("gui.back"))) footer.add(widget);
                else options.add(widget);
            }
            // A centred panel at most 560 wide; margin is recomputed from it, so the header drawn
            // in render follows the panel: width 854 gives margin 147 and columns of 274.
            final var panelWidth = Math.min(560, width - 48);
            next.margin = (width - panelWidth) / 2;
            final var gap = 12;
            final var column = (panelWidth - gap) / 2;
            // Options fill two columns, so 7 options need 4 rows; rowHeight is clamped to 22..32,
            // e.g. (480 - 126) / 4 = 88 becomes 32 and bottom becomes 76 + 128 = 204.
            final var rows = (options.size() + 1) / 2;
            final var rowHeight = Math.min(32, Math.max(22, (height - 126) / Math.max(1, rows)));
            next.bottom = 76 + rows * rowHeight;
            for (var index = 0; index < options.size(); index++) {
                place(options.get(index), next.margin + (index % 2) * (column + gap), 76 + (index / 2) * rowHeight, column, 20);
            }
            // Footer buttons share the panel width with 6 px gaps, capped at 220 each; two buttons
            // give 220, a total of 446, and start at x (854 - 446) / 2 = 204.
            final var footerWidth = Math.min(220, (panelWidth - 6 * Math.max(0, footer.size() - 1)) / Math.max(1, footer.size()));
            final var totalFooter = footerWidth * footer.size() + 6 * Math.max(0, footer.size() - 1);
            var footerX = (width - totalFooter) / 2;
            for (var index = 0; index < footer.size(); index++) {
                place(footer.get(index), footerX + index * (footerWidth + 6), next.bottom + 12, footerWidth, 20);
            }
        } else if (owner instanceof net.minecraft.class_500) {
            final var actions = new java.util.ArrayList<net.minecraft.class_339>();
            final var footer = new java.util.ArrayList<net.minecraft.class_339>();
            for (var widget : controls) {
                final var label = widget.method_25369().getString();
                // Select, edit and delete form an action row above the list; every other button
                // goes to the full-width footer.
                if (label.equals(text("selectServer.select")) || label.equals(text("selectServer.edit")) || label.equals(text("selectServer.delete")))
                    actions.add(widget);
                else footer.add(widget);
            }
            // With listWidth 495 and three actions each gets 161, and 3 * 161 + 2 * 6 = 495
            // exactly fills the list width.
            final var actionWidth = (next.listWidth - 12) / Math.max(1, actions.size());
            for (var index = 0; index < actions.size(); index++) {
                place(actions.get(index), next.margin + index * (actionWidth + 6), 62, actionWidth, 20);
            }
            // With an empty footer the negative gap term is harmless because the loop below never
            // runs.
            final var footerWidth = (width - next.margin * 2 - 6 * (footer.size() - 1)) / Math.max(1, footer.size());
            for (var index = 0; index < footer.size(); index++) {
                place(footer.get(index), next.margin + index * (footerWidth + 6), height - 39, footerWidth, 20);
            }
        } else {
            final var columns = 4;
            // Four columns with three 6 px gaps: width 854 and margin 25 give 196, with rows 27 px
            // apart from height - 59.
            final var buttonWidth = (width - next.margin * 2 - 18) / columns;
            for (var index = 0; index < controls.size(); index++) {
                place(controls.get(index), next.margin + (index % columns) * (buttonWidth + 6), height - 59 + (index / columns) * 27, buttonWidth, 22);
            }
        }
    }

    private static void place(net.minecraft.class_339 widget, int x, int y, int width, int height) {
        widget.method_46421(x);
        widget.method_46419(y);
        widget.method_25358(width);
    }

    // Tries the newest list geometry API first and falls back to the older ones.
    private static boolean resize(net.minecraft.class_350<?> list, int width, int height, int x, int y, int screenHeight) {
        try {
            try {
                list.getClass().getMethod("method_73369", int.class, int.class, int.class, int.class).invoke(list, width, height, x, y);
            } catch (NoSuchMethodException ignored) {
                list.getClass().getMethod("method_57714", int.class, int.class, int.class).invoke(list, width, height, y);
                list.getClass().getMethod("method_46421", int.class).invoke(list, x);
            }
        } catch (NoSuchMethodException ignored) {
            try {
                list.getClass().getMethod("method_25323", int.class, int.class, int.class, int.class)
                        .invoke(list, width, screenHeight, y, y + height);
                list.getClass().getMethod("method_25333", int.class).invoke(list, x);
            } catch (ReflectiveOperationException | RuntimeException exception) {
                VideoMenuClient.LOGGER.warn("Keeping native menu layout: unsupported list geometry", exception);
                return false;
            }
        } catch (ReflectiveOperationException | RuntimeException exception) {
            VideoMenuClient.LOGGER.warn("Keeping native menu layout: unsupported list geometry", exception);
            return false;
        }
        return true;
    }

    public static boolean active(net.minecraft.class_437 owner) {
        // All four conditions must hold; checkOwner, render and chrome gate on this, and the
        // others check it against the current screen field_1755.
        return !EvatexRecovery.suspended() && state != null && state.screen == owner && net.minecraft.class_310.method_1551().field_1687 == null;
    }

    public static boolean ownsList(Object list) {
        // True only for the list of a full layout on the current screen.
        return state != null && !state.chromeOnly && state.list == list && active(net.minecraft.class_310.method_1551().field_1755);
    }

    public static boolean nativeText() {
        return nativeText && active(net.minecraft.class_310.method_1551().field_1755);
    }

    public static void beginFrame(net.minecraft.class_437 owner) {
        // Runs first so a layout dropped this frame cannot set the text flag.
        checkOwner(owner);
        nativeText = active(owner) && state.chromeOnly;
        if (nativeText) AstralTypography.beginNativeText();
    }

    public static void endFrame() {
        nativeText = false;
    }

    public static void chrome(net.minecraft.class_332 context, net.minecraft.class_437 owner) {
        if (!active(owner) || !state.chromeOnly) return;
        final var inset = state.margin;
        // Spans the content area from y 31 to 34 px above the bottom, reaching 5 px past the
        // margin on each side.
        panel(context, inset - 5, 31, owner.field_22789 - inset * 2 + 10, Math.max(1, owner.field_22790 - 65));
    }

    public static int rowWidth() {
        // Reads state without a null check, so it needs a full layout in place; never narrower
        // than 32.
        return Math.max(32, state.listWidth - 32);
    }

    public static int scrollbarX() {
        // Six pixels inside the list's right edge.
        return state.margin + state.listWidth - 6;
    }

    public static boolean nativeButton(net.minecraft.class_339 widget) {
        return active(net.minecraft.class_310.method_1551().field_1755) && widget.getClass().getName().startsWith("net.minecraft.");
    }

    /**
     * Returns false when there is no full layout so the caller draws normally; true means the
     * whole screen was drawn here.
     */
    public static boolean render(net.minecraft.class_437 owner, net.minecraft.class_332 context, int mouseX, int mouseY, float delta, boolean vanillaBackground) {
        if (!active(owner) || state.chromeOnly) return false;
        final var view = state;
        if (vanillaBackground) owner.method_25420(context, mouseX, mouseY, delta);
        // Darkens the screen whenever the video background is not playing.
        if (!VideoBackground.INSTANCE.status().equals("playing"))
            context.method_25294(0, 0, owner.field_22789, owner.field_22790, 0x44000000);
        final String title = owner.method_25440().getString();
        // Fits the title at 2.1 scale plus 24 px padding, at least 180 and at most the width
        // between margins.
        final int headerWidth = Math.min(owner.field_22789 - view.margin * 2, Math.max(180, (int) Math.ceil(AstralTypography.width(title) * 2.1) + 24));
        context.method_25294(view.margin - 6, 10, view.margin + headerWidth, 58, 0xA01A1A1A);
        AstralDraw.displayText(context, "EVATEX / ASTRAL", view.margin, 14, 1.0F, 0xFFC2C2C2);
        AstralDraw.displayText(context, owner.method_25440().getString(), view.margin, 32, 2.1F, 0xFFF3F3F3);
        if (view.list != null) {
            panel(context, view.margin - 3, view.top - 3, view.listWidth + 6, view.bottom - view.top + 6);
            panel(context, view.detailX, view.top - 3, view.detailWidth, view.bottom - view.top + 6);
            details(context, view);
        } else {
            // A list-less class_429 ends its backdrop at the computed options bottom; other
            // screens extend to 20 px above the bottom edge.
            final int bottom = owner instanceof net.minecraft.class_429 ? view.bottom : owner.field_22790 - 20;
            context.method_25294(view.margin - 6, 68, owner.field_22789 - view.margin + 6, bottom, 0x88101010);
            context.method_25294(view.margin - 6, 68, owner.field_22789 - view.margin + 6, 69, 0x44FFFFFF);
        }
        // The finally block resets the flag even if a child throws while drawing.
        AstralTypography.beginNativeText();
        nativeText = true;
        try {
            for (final var child : owner.method_25396()) {
                // A class_7842 whose text equals the screen title is skipped because the title is
                // already drawn above.
                if (child instanceof net.minecraft.class_4068 drawable && (!(child instanceof net.minecraft.class_7842 textWidget) || !textWidget.method_25369().getString().equals(owner.method_25440().getString())))
                    drawable.method_25394(context, mouseX, mouseY, delta);
            }
        } finally {
            nativeText = false;
        }
        AstralDraw.displayText(context, "EVATEX", view.margin, owner.field_22790 - 12, 1.0F, 0xFFBFC3C9);
        return true;
    }

    public static void panel(net.minecraft.class_332 context, int x, int y, int width, int height) {
        // Dark fill with a lighter top line and a fainter bottom line.
        context.method_25294(x, y, x + width, y + height, 0xBB101010);
        context.method_25294(x, y, x + width, y + 1, 0x44FFFFFF);
        context.method_25294(x, y + height - 1, x + width, y + height, 0x22FFFFFF);
    }

    private static String text(String key) {
        return net.minecraft.class_2561.method_43471(key).getString();
    }

    private static void line(net.minecraft.class_332 context, String value, int x, int y, int width, float scale, int color) {
        var text = value;
        // Removes whole code points from the end so surrogate pairs stay intact, stopping at one
        // character.
        while (text.length() > 1 && AstralTypography.width(text) * scale > width) {
            text = text.substring(0, text.offsetByCodePoints(text.length(), -1));
        }
        // When shortened and longer than three characters, the last three characters are replaced
        // by an ellipsis.
        if (!text.equals(value) && text.length() > 3) text = text.substring(0, text.length() - 3) + "...";
        AstralDraw.displayText(context, text, x, y, scale, color);
    }

    private static void details(net.minecraft.class_332 context, State view) {
        final int x = view.detailX + 12;
        final int top = view.top + 14;
        final int width = view.detailWidth - 24;
        // The detail pane depends on the list's selected entry: a class_4270 entry, a selection on
        // class_526, or a prompt when neither applies.
        final var selected = view.list.method_25334();
        line(context, text(view.screen instanceof net.minecraft.class_500 ? "evatex.menu.server_details" : "evatex.menu.world_details"), x, top, width, 1.0F, 0xFFBFC3C9);
        if (selected instanceof net.minecraft.class_4267.class_4270 server) {
            final var entry = server.method_20133();
            line(context, entry.field_3752, x, top + 24, width, 1.3F, 0xFFFFFFFF);
            line(context, entry.field_3761, x, top + 43, width, 1.0F, 0xFFAAAAAA);
            context.method_25294(x, top + 66, x + width, top + 67, 0x33FFFFFF);
            line(context, text("evatex.menu.players"), x, top + 82, width, 1.0F, 0xFFBFC3C9);
            final var status = entry.field_3753 == null ? "" : entry.field_3753.getString();
            // An empty status or the cannot-connect, cannot-resolve or pinging text shows a dash
            // for players and latency.
            final var disconnected = status.isEmpty()
                    || status.equals(text("multiplayer.status.cannot_connect"))
                    || status.equals(text("multiplayer.status.cannot_resolve"))
                    || status.equals(text("multiplayer.status.pinging"));
            line(context, disconnected ? "—" : status, x, top + 99, width, 1.0F, 0xFFF0F0F0);
            line(context, text("evatex.menu.latency"), x, top + 122, width, 1.0F, 0xFFBFC3C9);
            // A negative field_3758 also shows a dash.
            line(context, disconnected || entry.field_3758 < 0L ? "—" : entry.field_3758 + " ms", x, top + 139, width, 1.0F, 0xFFF0F0F0);
            // The extra line only appears when the pane is taller than 185 px below its top.
            if (view.bottom - top > 185)
                line(context, entry.field_3757 == null ? "" : entry.field_3757.getString(), x, top + 172, width, 1.0F, 0xFFCCCCCC);
        } else if (selected != null && view.screen instanceof net.minecraft.class_526) {
            try {
                net.minecraft.class_34 level;
                try {
                    // The level is read by method first, then from a private field; if neither is
                    // found a generic selected-world line is shown.
                    level = (net.minecraft.class_34) selected.getClass().getMethod("method_73463").invoke(selected);
                } catch (NoSuchMethodException ignored) {
                    final var field = selected.getClass().getDeclaredField("field_19138");
                    field.setAccessible(true);
                    level = (net.minecraft.class_34) field.get(selected);
                }
                line(context, level.method_252(), x, top + 24, width, 1.3F, 0xFFFFFFFF);
                line(context, level.method_248(), x, top + 44, width, 1.0F, 0xFFAAAAAA);
                context.method_25294(x, top + 66, x + width, top + 67, 0x33FFFFFF);
                line(context, level.method_27429().getString(), x, top + 86, width, 1.0F, 0xFFCCCCCC);
            } catch (ReflectiveOperationException exception) {
                line(context, text("evatex.menu.world_selected"), x, top + 34, width, 1.0F, 0xFFEAEAEA);
            }
        } else {
            line(context, text(view.screen instanceof net.minecraft.class_500 ? "evatex.menu.select_server" : "evatex.menu.select_world"), x, top + 35, width, 1.0F, 0xFFDDDDDD);
        }
    }

    public static void button(net.minecraft.class_332 context, net.minecraft.class_339 widget, int mouseX, int mouseY) {
        final int x = widget.method_46426();
        final int y = widget.method_46427();
        final int width = widget.method_25368();
        final int height = widget.method_25364();
        // Hover or focus switches to the lighter fill and bright underline.
        final boolean hovered = widget.method_25405(mouseX, mouseY) || widget.method_25370();
        context.method_25294(x, y, x + width, y + height, hovered ? 0xC83C3C3C : 0xA01A1A1A);
        context.method_25294(x, y + height - 1, x + width, y + height, hovered ? 0xCCFFFFFF : 0x44FFFFFF);
        var label = widget.method_25369().getString();
        float scale = 1.0F;
        // Trims the label to 16 px less than the width, without an ellipsis.
        while (label.length() > 1 && AstralTypography.width(label) * scale > width - 16) {
            label = label.substring(0, label.offsetByCodePoints(label.length(), -1));
        }
        // The label is centred for 8 px tall text; field_22763 picks bright or grey colour.
        AstralDraw.displayText(context, label, x + 8, y + (height - 8) / 2, scale, widget.field_22763 ? 0xFFF2F2F2 : 0xFF777777);
    }

    /**
     * Recorded x, y and width of one widget, written back by restore.
     */
    private static final class Bounds {
        final net.minecraft.class_339 widget;
        final int x;
        final int y;
        final int width;

        Bounds(net.minecraft.class_339 widget, int x, int y, int width) {
            this.widget = widget;
            this.x = x;
            this.y = y;
            this.width = width;
        }

        void restore() {
            widget.method_46421(x);
            widget.method_46419(y);
            widget.method_25358(width);
        }
    }

    /**
     * Snapshot of one screen: its original children and geometry for undoing, plus the computed
     * margin, list and detail-pane coordinates used while drawing.
     */
    private static final class State {
        final net.minecraft.class_437 screen;
        boolean chromeOnly;
        final java.util.List<net.minecraft.class_339> controls = new java.util.ArrayList<>();
        final java.util.List<net.minecraft.class_364> originalChildren = new java.util.ArrayList<>();
        final java.util.List<Bounds> originalBounds = new java.util.ArrayList<>();
        int originalListX;
        int originalListY;
        int originalListWidth;
        int originalListHeight;
        int originalScreenHeight;
        net.minecraft.class_350<?> list;
        int margin;
        int top;
        int bottom;
        int listWidth;
        int detailX;
        int detailWidth;

        State(net.minecraft.class_437 screen) {
            this.screen = screen;
        }
    }
}
