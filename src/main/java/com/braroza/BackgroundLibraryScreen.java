/*
 * Shows a paged browser of background entries with two tabs: local files found from the configured
 * video path, and an online catalogue. method_25426 works out the grid geometry from field_22789
 * and field_22790, filters the entries by category and search query, and adds the tab, category,
 * card, paging and action buttons. rebuild runs it again and keeps the search cursor and focus.
 * Download and catalogue callbacks only post results into volatile fields, and method_25394 takes
 * them up on the drawing thread before it draws previews, details and the progress line. The
 * closed flag stops callbacks and rebuilds, and it makes the next method_25426 reset all state.
 */
package com.braroza;

import com.braroza.library.LibraryCatalog;
import com.braroza.library.LibraryDownloads;
import com.braroza.library.LibraryThumbnails;
import com.braroza.library.LocalLibrary;
import com.braroza.video.ExternalVideoEngine;
import com.braroza.video.VideoBackground;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;

public final class BackgroundLibraryScreen extends class_437 {
    /**
     * Screen that method_25419 returns to; method_25421 also defers to it.
     */
    private final class_437 parent;
    /**
     * compact is set when field_22789 is below 560 and drops the detail panel. refreshing keeps
     * catalogue fetches from overlapping and disables the refresh button.
     */
    private boolean localMode, closed, compact, refreshing;
    /**
     * Written by the automatic-refresh callback; the drawing thread clears it together with
     * refreshing and shows no message.
     */
    private volatile boolean automaticRefreshFailed;
    /**
     * transitionAt is the last rebuild time, which the card fade-in measures from. nextAutoCheck
     * is a nanoTime deadline compared by subtraction, so wrap-around of nanoTime does not break
     * the one-second throttle.
     */
    private long transitionAt = System.nanoTime(), nextAutoCheck;
    /**
     * Maps each locally discovered entry to its file; reloadLocal replaces the whole map.
     */
    private Map<LibraryCatalog.Entry, Path> localFiles = Map.of();
    private VideoMenuConfig config = VideoMenuConfig.load();
    /**
     * catalogue feeds the discover tab. filtered is the current tab's entries after the category
     * and query filter, and only filter() recomputes it.
     */
    private List<LibraryCatalog.Entry> catalogue = LibraryCatalog.initial(), filtered = List.of();
    private LibraryThumbnails thumbnails = new LibraryThumbnails();
    private LibraryDownloads downloads = new LibraryDownloads();
    /**
     * A blank status lets the bottom line show the entry count instead of a message.
     */
    private String category = "all", query = "", status = "";
    private LibraryCatalog.Entry selected;
    /**
     * Geometry computed in method_25426 and reused by method_25394, so the drawn previews line up
     * with the card buttons.
     */
    private int page, margin, side, gridX, gridW, detailX, detailW, top, columns, rows, cardW, cardH, perPage;
    private class_342 search;
    private AstralButton primary, favoriteButton;
    /**
     * Posted by the download callback. The next frame consumes it by rescanning local files,
     * applying a created original and rebuilding.
     */
    private volatile Path ready;
    /**
     * Error label posted by a download or catalogue callback and shown once as the status.
     */
    private volatile String transferError;
    /**
     * Catalogue list posted by a refresh callback, waiting for the drawing thread to apply it.
     */
    private volatile List<LibraryCatalog.Entry> refreshed;

    public BackgroundLibraryScreen(class_437 parent) {
        this(parent, false);
    }

    /**
     * Scans local files at once, so the first layout already knows which entries are installed.
     */
    public BackgroundLibraryScreen(class_437 parent, boolean localMode) {
        super(text("title"));
        this.parent = parent;
        this.localMode = localMode;
        reloadLocal();
    }

    /**
     * Switching tabs resets category, query, page and selection, so no filter from the other tab
     * carries over.
     */
    public void openTab(boolean local) {
        localMode = local;
        category = "all";
        query = "";
        page = 0;
        selected = null;
        reloadLocal();
        rebuild();
    }

    private void reloadLocal() {
        localFiles = LocalLibrary.discover(config.videoPath);
        thumbnails.localFiles(localFiles);
    }

    /**
     * An entry counts as installed if it was found locally or the download helper reports it
     * present.
     */
    private boolean installed(LibraryCatalog.Entry entry) {
        return localFiles.containsKey(entry) || downloads.installed(entry);
    }

    /**
     * Uses the local file when one exists, otherwise the download target, and compares its
     * normalized absolute path with the resolved configured path.
     */
    private boolean applied(LibraryCatalog.Entry entry) {
        Path current = localFiles.getOrDefault(entry, downloads.target(entry));
        return current.toAbsolutePath().normalize().equals(VideoFiles.resolve(config.videoPath));
    }

    private static class_2561 text(String key, Object... args) {
        // Every key gets the "evatex.catalog." prefix, e.g. "title" becomes
        // "evatex.catalog.title".
        return class_2561.method_43469("evatex.catalog." + key, args);
    }

    private static String label(String key) {
        return text(key).getString();
    }

    @Override
    protected void method_25426() {
        // Does nothing while recovery is suspended; runtime and linkage errors in the body are
        // reported instead of thrown.
        if (EvatexRecovery.suspended()) return;
        try {
        // A closed screen shown again starts fresh, with new thumbnail and download helpers,
        // because leaving cancelled and closed the old ones.
        if (closed) {
            closed = false;
            config = VideoMenuConfig.load();
            catalogue = LibraryCatalog.initial();
            nextAutoCheck = 0;
            refreshing = false;
            ready = null;
            transferError = null;
            refreshed = null;
            thumbnails = new LibraryThumbnails();
            downloads = new LibraryDownloads();
            reloadLocal();
        }
        // Example at field_22789 = 800: margin 20, side 100, detailW 200, detailX 580, gridX 134,
        // gridW 432, columns 3, cardW (432 - 20) / 3 = 137, cardH 137 * 9 / 16 + 35 = 112.
        margin = Math.max(10, Math.min(20, field_22789 / 40));
        side = field_22789 < 600 ? 76 : 100;
        compact = field_22789 < 560;
        detailW = compact ? 0 : Math.max(160, Math.min(230, field_22789 / 4));
        detailX = field_22789 - margin - detailW;
        gridX = margin + side + 14;
        gridW = field_22789 - gridX - margin - (compact ? 0 : detailW + 14);
        top = 111;
        columns = Math.max(1, Math.min(5, gridW / 112));
        cardW = Math.max(70, (gridW - (columns - 1) * 10) / columns);
        cardH = Math.max(83, Math.min(140, cardW * 9 / 16 + 35));
        // Keeps one card between the top of the grid and the lower controls, with a floor of 50.
        // Example: field_22790 = 480 leaves 312, so cardH stays 112 and rows = 322 / 122 = 2,
        // giving perPage 6.
        cardH = Math.max(50, Math.min(cardH, field_22790 - top - (compact ? 68 : 57)));
        // On compact screens with enough room, shrinks the cards so that two rows fit.
        if (compact && field_22790 - top - 68 >= 164) cardH = Math.min(cardH, (field_22790 - top - 78) / 2);
        rows = Math.max(1, (field_22790 - top - (compact ? 68 : 57) + 10) / (cardH + 10));
        perPage = columns * rows;

        int tabWidth = Math.min(100, (field_22789 - margin * 2 - 16) / 3);
        add(margin, 44, tabWidth, 24, text("local"), b -> openTab(true), localMode);
        add(margin + tabWidth + 8, 44, tabWidth, 24, text("discover"), b -> openTab(false), !localMode);
        // The settings tab opens VideoSelectScreen with this screen as its parent.
        add(margin + (tabWidth + 8) * 2, 44, tabWidth, 24, text("settings"), b -> field_22787.method_1507(new VideoSelectScreen(this, 0)), false);

        search = method_37063(new class_342(field_22787.field_1772, gridX, 82, gridW, 21, text("search")));
        search.method_1880(120);
        search.method_1852(query);
        search.method_47404(AstralTypography.styled(text("search")));
        search.method_73210((line, position) -> AstralTypography.text(line).method_30937());
        // Typing stores the query, returns to the first page and rebuilds, which recreates this
        // box; rebuild then restores the cursor and focus.
        search.method_1863(value -> { query = value; page = 0; rebuild(); });

        int categoryY = 82;
        // Spreads the category buttons over the height left below the search row, 7 or 8 steps for
        // the two tabs, each step clamped to 16..29 pixels.
        int categoryStep = Math.max(16, Math.min(29, (field_22790 - 134) / (localMode ? 7 : 8)));
        // Local categories match entry kinds, discover categories match catalogue categories;
        // filter() applies the same split.
        for (String entryCategory : localMode ? List.of("all", "image", "video", "gif", "favorites") : List.of("all", "video", "anime", "astral", "nature", "games", "minimal", "favorites")) {
            add(margin, categoryY, side, Math.min(22, categoryStep - 3), text("category." + entryCategory), b -> { category = entryCategory; page = 0; rebuild(); }, category.equals(entryCategory));
            categoryY += categoryStep;
        }

        filter();
        // Ceiling division with a floor of one page, so an empty list still has page 0. Example: 7
        // entries at 6 per page give 2 pages, and page 3 is clamped to 1.
        int pageCount = Math.max(1, (filtered.size() + perPage - 1) / perPage);
        page = Math.max(0, Math.min(page, pageCount - 1));
        // Falls back to the first filtered entry when the selection is gone, or to null when
        // nothing matches.
        if (selected == null || !filtered.contains(selected)) selected = filtered.isEmpty() ? null : filtered.get(0);

        for (int index = page * perPage; index < Math.min(filtered.size(), (page + 1) * perPage); index++) {
            LibraryCatalog.Entry entry = filtered.get(index);
            int slot = index - page * perPage;
            int x = gridX + (slot % columns) * (cardW + 10);
            int y = top + (slot / columns) * (cardH + 10);
            // Selection is compared by id, so an equal entry from a refreshed catalogue still
            // highlights its card.
            AstralButton card = add(x, y, cardW, cardH, class_2561.method_43470(""), b -> { selected = entry; rebuild(); }, selected != null && selected.id().equals(entry.id()));
            card.catalogCard();
            card.method_25355(class_2561.method_43470(entry.title()));
        }

        int lower = field_22790 - 36;
        add(margin, lower, side, 20, class_2561.method_43471("gui.back"), b -> method_25419(), false);
        // On narrow local screens the folder button sits above Back, because the top-row copy at
        // field_22789 >= 660 is absent.
        if (localMode && field_22789 < 660) add(margin, lower - 28, side, 20, class_2561.method_43471("evatex.folder"), b -> FolderOpener.open(VideoFiles.directory()), false);
        if (pageCount > 1) {
            // Paging clears the selection, so the fallback above picks the first entry of the new
            // page; field_22763 is false at either end.
            add(gridX, lower, 26, 20, class_2561.method_43470("\u2039"), b -> { page--; selected = null; rebuild(); }, false).field_22763 = page > 0;
            add(gridX + gridW - 26, lower, 26, 20, class_2561.method_43470("\u203a"), b -> { page++; selected = null; rebuild(); }, false).field_22763 = page < pageCount - 1;
        }

        // Action buttons exist only with a selection. Compact screens put them under the grid with
        // the favourite button beside the primary; otherwise they stack in the detail panel.
        if (selected != null) {
            int actionX = compact ? gridX : detailX;
            int actionW = compact ? gridW : detailW;
            int detailY = compact ? lower - 28 : field_22790 - 75;
            primary = add(actionX, detailY, compact ? actionW - 96 : actionW, 22, actionLabel(), b -> activate(), false);
            primary.astralSurface(true);
            primary.field_22763 = true;
            favoriteButton = add(compact ? actionX + actionW - 90 : actionX, compact ? detailY : detailY - 28, compact ? 90 : actionW, compact ? 22 : 20,
                    text(config.libraryFavorites.contains(selected.id()) ? "unfavorite" : "favorite"), b -> {
                        // remove returns false when the id was absent, so one press toggles either
                        // way; the save and rebuild relabel the button.
                        if (!config.libraryFavorites.remove(selected.id())) config.libraryFavorites.add(selected.id());
                        config.save();
                        rebuild();
                    }, config.libraryFavorites.contains(selected.id()));
        }

        // Refresh retries thumbnails and rescans local files. In the discover tab it also fetches
        // the catalogue, whose result arrives later through refreshed.
        if (field_22789 >= 660) {
            add(field_22789 - margin - 102 - 76, 44, 70, 24, text("refresh"), b -> {
                thumbnails.retry();
                reloadLocal();
                if (localMode) rebuild(); else refreshCatalogue();
            }, false).field_22763 = !refreshing;
            if (localMode) add(field_22789 - margin - 102, 44, 102, 24, class_2561.method_43471("evatex.folder"), b -> FolderOpener.open(VideoFiles.directory()), false);
            else add(field_22789 - margin - 102, 44, 102, 24, text(config.libraryOnlinePreviews ? "previews_on" : "previews_off"), b -> {
                config.libraryOnlinePreviews = !config.libraryOnlinePreviews;
                config.save();
                rebuild();
            }, config.libraryOnlinePreviews);
        }
        } catch (RuntimeException | LinkageError error) { EvatexRecovery.report("BackgroundLibraryScreen", error); }
    }

    /**
     * "video" matches the kind in both tabs, "favorites" matches saved ids, and other categories
     * match the kind locally and the catalogue category online. A blank query passes all;
     * otherwise it is matched case-insensitively against title, raw category and category label,
     * so "Nat" finds category "nature".
     */
    private void filter() {
        String normalized = query.toLowerCase(Locale.ROOT);
        List<LibraryCatalog.Entry> source = localMode ? new ArrayList<>(localFiles.keySet()) : catalogue;
        filtered = source.stream().filter(entry -> category.equals("all")
                || category.equals("video") && entry.kind().equals("video")
                || category.equals("favorites") && config.libraryFavorites.contains(entry.id())
                || category.equals(localMode ? entry.kind() : entry.category()))
                .filter(entry -> normalized.isBlank() || (entry.title() + " " + entry.category() + " " + label("category." + entry.category())).toLowerCase(Locale.ROOT).contains(normalized))
                .toList();
    }

    private AstralButton add(int x, int y, int w, int h, class_2561 message, class_4185.class_4241 press, boolean selectedState) {
        // Every widget is registered through method_37063 with astralSurface(false); only the
        // primary action is later switched to true.
        return method_37063(new AstralButton(x, y, w, h, message, press, selectedState).astralSurface(false));
    }

    /**
     * Does nothing after closing, so late callbacks cannot recreate widgets. It resets
     * transitionAt to replay the fade and reads focus and cursor before method_37067 and
     * method_25426 rebuild the widgets.
     */
    private void rebuild() {
        if (closed) return;
        transitionAt = System.nanoTime();
        boolean focused = search != null && method_25399() == search;
        // Before the first build there is no box, so the cursor defaults to the end of the query;
        // it is clamped after the rebuild.
        int cursor = search == null ? query.length() : search.method_1881();
        method_37067();
        method_25426();
        search.method_1875(Math.min(query.length(), cursor));
        if (focused) method_48265(search);
    }

    /**
     * Checks run in the same order as activate(): no selection, a running download, installed,
     * then built-in, downloadable or source-only.
     */
    private class_2561 actionLabel() {
        if (selected == null) return text("select");
        if (downloads.busy()) return text("cancel");
        if (installed(selected)) return text("apply");
        return text(selected.builtin() ? "create_apply" : selected.downloadable() ? "download" : "source");
    }

    private void activate() {
        // Any running download turns the primary button into cancel, whichever entry is selected.
        if (downloads.busy()) { downloads.cancel(); return; }
        LibraryCatalog.Entry entry = selected;
        if (entry == null) return;
        Path existing = localFiles.getOrDefault(entry, downloads.target(entry));
        if (installed(entry)) { apply(existing); return; }
        if (!entry.downloadable()) {
            try { class_156.method_668().method_673(LibraryCatalog.https(entry.sourceUrl())); }
            catch (Exception error) { status = label("source_error"); }
            return;
        }
        // The callback only posts a path or an error label and drops both once the screen is
        // closed; the cancelled phase gets its own message.
        downloads.download(entry).whenComplete((path, error) -> {
            if (closed) return;
            if (error == null) ready = path;
            else transferError = label(downloads.progress().phase().equals("cancelled") ? "cancelled" : "download_error");
        });
        // Rebuilds right away so the primary button reads cancel while the download runs.
        rebuild();
    }

    /**
     * Saves the path first; a non-still file that needs engine setup opens VideoEngineScreen
     * instead of reloading the background.
     */
    private void apply(Path file) {
        config.videoPath = file.toString();
        config.save();
        if (!VideoFiles.isStillImage(file) && ExternalVideoEngine.needsSetup(EvatexPlatform.gameDir())) field_22787.method_1507(new VideoEngineScreen(this));
        else {
            VideoBackground.INSTANCE.reload(config);
            status = label("applied");
        }
    }

    private String catalogueAddress() {
        // A blank configured address falls back to the default catalogue.
        return config.libraryCatalogUrl.isBlank()
                ? LibraryCatalog.DEFAULT_URL
                : config.libraryCatalogUrl;
    }

    public void refreshCatalogue() {
        if (refreshing) return;
        refreshing = true;
        // The "refreshing" status makes an unchanged result still report "updated"; errors arrive
        // through transferError, which clears refreshing.
        status = label("refreshing");
        rebuild();
        LibraryCatalog.refresh(catalogueAddress()).whenComplete((fresh, error) -> {
            if (closed) return;
            if (error == null) refreshed = fresh;
            else transferError = label("catalog_error");
        });
    }

    /**
     * Runs at most once per second and only in the discover tab. A null from refreshIfDue means
     * nothing is due, and a failure clears refreshing without a message.
     */
    private void autoRefreshCatalogue() {
        long now = System.nanoTime();
        if (localMode || closed || refreshing || now - nextAutoCheck < 0) return;
        nextAutoCheck = now + TimeUnit.SECONDS.toNanos(1);
        var due = LibraryCatalog.refreshIfDue(catalogueAddress());
        if (due == null) return;
        refreshing = true;
        due.whenComplete((fresh, error) -> {
            if (closed) return;
            if (error == null) refreshed = fresh;
            else automaticRefreshFailed = true;
        });
    }

    @Override
    public void method_25419() {
        if (EvatexRecovery.suspended()) return;
        // closed is set before cancelling, so callbacks that finish afterwards discard their
        // results.
        try { closed = true; downloads.cancel(); thumbnails.close(); field_22787.method_1507(parent); }
        catch (RuntimeException | LinkageError error) { EvatexRecovery.report("BackgroundLibraryScreen", error); }
    }

    @Override
    public void method_25432() {
        // Same cleanup as method_25419, without moving to another screen.
        closed = true;
        downloads.cancel();
        thumbnails.close();
    }

    /**
     * Left empty; method_25394 paints its own gradient and panels.
     */
    @Override
    public void method_25420(class_332 graphics, int mouseX, int mouseY, float delta) {
    }

    @Override
    public boolean method_25422() {
        return false;
    }

    @Override
    public boolean method_25421() {
        // Defers to the parent screen and is false when there is none.
        return parent != null && parent.method_25421();
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float delta) {
        if (EvatexRecovery.suspended()) return;
        try {
        // Results posted by callbacks are applied here, on the drawing thread. Each field is
        // cleared before rebuild so a result is applied only once.
        // "Create and apply": a rendered original is applied as soon as it is written.
        if (ready != null) { Path path = ready; ready = null; reloadLocal(); status = label("downloaded"); if (catalogue.stream().anyMatch(entry -> entry.builtin() && downloads.target(entry).equals(path))) apply(path); rebuild(); }
        // Catalogue and download errors share this field, so either one ends a pending refresh.
        if (transferError != null) { refreshing = false; status = transferError; transferError = null; rebuild(); }
        if (automaticRefreshFailed) { automaticRefreshFailed = false; refreshing = false; }
        // Re-points the selection to the entry with the same id in the new list, keeping the old
        // object when the id is gone. It rebuilds only when the list changed or a manual refresh
        // is waiting, so unchanged automatic refreshes cause no rebuild.
        if (refreshed != null) {
            List<LibraryCatalog.Entry> next = refreshed;
            refreshed = null;
            refreshing = false;
            boolean changed = !catalogue.equals(next);
            catalogue = next;
            if (selected != null) {
                String selectedId = selected.id();
                selected = catalogue.stream().filter(entry -> entry.id().equals(selectedId)).findFirst().orElse(selected);
            }
            if (changed || status.equals(label("refreshing"))) {
                status = label("updated");
                rebuild();
            }
        }
        autoRefreshCatalogue();

        // Ids on the current page plus the detail preview; thumbnails may let go of any others.
        Set<String> visible = new HashSet<>();
        for (int index = page * perPage; index < Math.min(filtered.size(), (page + 1) * perPage); index++) visible.add(filtered.get(index).id());
        if (selected != null && !compact) visible.add(selected.id());
        thumbnails.retainVisible(visible);

        // Background and panels are drawn before super.method_25394 so the buttons appear over
        // them; previews come after so they cover the card buttons.
        graphics.method_25296(0, 0, field_22789, field_22790, 0xFF08090B, 0xFF111215);
        AstralTypography.brand(graphics, margin, 14, 0xFFF2F2F2);
        AstralDraw.displayText(graphics, "EVATEX", margin + 25, 12, 1.55F, 0xFFF2F2F2);
        if (field_22789 > 400) AstralTypography.draw(graphics, AstralTypography.fit(label("subtitle"), field_22789 - margin - 130), margin + 110, 18, 0xFF999C9D);
        AstralDraw.rounded(graphics, margin - 3, 76, side + 6, field_22790 - 123, 0xFF101114);
        if (!compact) AstralDraw.rounded(graphics, detailX - 6, 76, detailW + 12, field_22790 - 123, 0xFF151619);
        super.method_25394(graphics, mouseX, mouseY, delta);

        // Uses the same slot arithmetic as method_25426. previewH leaves 34 pixels under each
        // preview for the title and status lines.
        for (int index = page * perPage; index < Math.min(filtered.size(), (page + 1) * perPage); index++) {
            LibraryCatalog.Entry entry = filtered.get(index);
            int slot = index - page * perPage;
            int x = gridX + (slot % columns) * (cardW + 10);
            int y = top + (slot / columns) * (cardH + 10);
            int previewH = cardH - 34;
            // When no thumbnail is drawn, a placeholder shows the thumbnail state label.
            if (!thumbnails.draw(graphics, entry, x + 3, y + 3, cardW - 6, previewH - 3, config.libraryOnlinePreviews)) {
                graphics.method_25294(x + 3, y + 3, x + cardW - 3, y + previewH, 0xFF202529);
                AstralTypography.centered(graphics, label(thumbnails.state(entry)), x + cardW / 2, y + previewH / 2 - 4, 0xFF858D90);
            }
            if (config.themeTransitions) {
                // Staggered fade-in of the cards after each rebuild
                double elapsed = (System.nanoTime() - transitionAt) / 1_000_000_000D - slot * 0.022;
                double overlay = Math.max(0, 1 - elapsed / 0.24);
                if (overlay > 0) graphics.method_25294(x + 3, y + 3, x + cardW - 3, y + previewH, ((int) (Math.min(1, overlay) * 180) << 24) | 0x080A0B);
            }
            // Thin highlight line along the bottom of the preview while the pointer is inside the
            // card.
            if (mouseX >= x && mouseX < x + cardW && mouseY >= y && mouseY < y + cardH) graphics.method_25294(x + 3, y + previewH - 1, x + cardW - 3, y + previewH, 0x99FFFFFF);
            AstralTypography.draw(graphics, AstralTypography.fit(entry.title(), cardW - 14), x + 7, y + previewH + 5, 0xFFECECEC);
            // Applied wins over downloaded, which wins over the kind label; any kind besides image
            // and gif is labelled video.
            AstralTypography.draw(graphics, label(applied(entry) ? "applied" : installed(entry) ? "downloaded" : entry.kind().equals("image") ? "category.image" : entry.kind().equals("gif") ? "category.gif" : "category.video"), x + 7, y + previewH + 18, 0xFF939A9C);
        }

        if (selected != null && !compact) {
            LibraryCatalog.Entry entry = selected;
            // The detail preview is 16:9 of detailW, e.g. 200 wide gives 112 high.
            int previewY = 82, previewH = detailW * 9 / 16;
            if (!thumbnails.draw(graphics, entry, detailX, previewY, detailW, previewH, config.libraryOnlinePreviews)) {
                graphics.method_25294(detailX, previewY, detailX + detailW, previewY + previewH, 0xFF202529);
                AstralTypography.brand(graphics, detailX + detailW / 2 - 7, previewY + previewH / 2 - 7, 0xFFBBBBBB);
            }
            // wrap returns the y below its last line, which chains the following rows.
            int y = wrap(graphics, entry.title(), detailX, previewY + previewH + 14, detailW, 0xFFF2F2F2) + 8;
            AstralTypography.draw(graphics, label("category." + (localMode ? entry.kind() : entry.category())) + "  /  " + entry.kind().toUpperCase(Locale.ROOT), detailX, y, 0xFF969D9F);
            y += 18;
            // A width of 0 or less shows a source-resolution label instead of dimensions.
            AstralTypography.draw(graphics, entry.width() > 0 ? entry.width() + " \u00d7 " + entry.height() : label("source_resolution"), detailX, y, 0xFF969D9F);
            y = wrap(graphics, label(localMode ? "local_description" : entry.builtin() ? "original_description" : "direct_description"), detailX, y + 22, detailW, 0xFFABB0B2) + 12;
            // The creator line is drawn only when there is room above field_22790 - 150.
            if (y < field_22790 - 150) wrap(graphics, AstralTypography.fit(entry.creator(), detailW * 2), detailX, y, detailW, 0xFF81898C);
        }

        if (filtered.isEmpty()) AstralTypography.centered(graphics, label("empty"), gridX + gridW / 2, top + 35, 0xFFB5B5B5);
        if (!compact) AstralTypography.centered(graphics, page + 1 + " / " + Math.max(1, (filtered.size() + perPage - 1) / perPage), gridX + gridW / 2, field_22790 - 29, 0xFF909799);
        LibraryDownloads.Progress progress = downloads.progress();
        if (downloads.busy()) {
            int barX = compact ? gridX : detailX, barW = compact ? gridW : detailW;
            int barY = compact ? field_22790 - 39 : field_22790 - 49;
            graphics.method_25294(barX, barY, barX + barW, barY + 2, 0xFF303537);
            int fill;
            // With a known total the fill is clamped to the full bar, e.g. 50 of 200 bytes on a
            // 200-wide bar fills 50. Without one it swings between 20% and 80% of the bar.
            if (progress.total() > 0) fill = (int) (barW * Math.min(1D, progress.current() / (double) progress.total()));
            else fill = (int) (barW * (0.2 + 0.6 * (0.5 + 0.5 * Math.sin(System.nanoTime() / 400_000_000D))));
            graphics.method_25294(barX, barY, barX + fill, barY + 2, 0xFFF0F0F0);
        }
        // A running download shows a percentage, or an ellipsis with no total; otherwise the
        // status, or when it is empty the filtered count against the tab's total.
        AstralTypography.centered(graphics, AstralTypography.fit(downloads.busy() ? label("downloading") + " " + (progress.total() > 0 ? progress.current() * 100 / progress.total() + "%" : "\u2026") : status.isEmpty() ? text("count", filtered.size(), localMode ? localFiles.size() : catalogue.size()).getString() : status, field_22789 - 24), field_22789 / 2, field_22790 - 11, 0xFF93999B);
        } catch (RuntimeException | LinkageError error) { EvatexRecovery.report("BackgroundLibraryScreen", error); }
    }

    /**
     * Greedy word wrap at 13 pixels per line. A line is flushed only when it is non-empty and the
     * next word would exceed maxWidth, and only the last line is passed through fit. An empty body
     * draws nothing and returns y unchanged.
     */
    private int wrap(class_332 graphics, String body, int x, int y, int maxWidth, int argb) {
        String line = "";
        for (String word : body.split(" ")) {
            String candidate = line.isEmpty() ? word : line + " " + word;
            if (!line.isEmpty() && AstralTypography.width(candidate) > maxWidth) {
                AstralTypography.draw(graphics, line, x, y, argb);
                y += 13;
                line = word;
            } else line = candidate;
        }
        if (!line.isEmpty()) {
            AstralTypography.draw(graphics, AstralTypography.fit(line, maxWidth), x, y, argb);
            y += 13;
        }
        return y;
    }
}
