/*
 * Describes a catalog page template that loads itself, binds to a grid host and exposes its grid
 * options, together with a do-nothing fallback and a factory. TemplateFactory reads the template
 * type of a session's first page and picks a results list, main slot or spotlight carousel,
 * testing them in that order. A missing page list, an empty one or an unknown type gives
 * NullTemplate. NullTemplate logs instead of rendering and reports itself as loaded at once, so
 * callers waiting for onLoaded still continue.
 */
package app.template;

import agi.client.catalog.Content;

import android.content.Context;

import app.categories.grid.GridContract;
import app.categories.list.ContentView;
import app.catalog.Page;
import app.catalog.Session;
import app.catalog.presenter.ContentSource;
import app.catalog.presenter.Result;
import app.categories.view.slot.MainSlotPresenter;
import app.categories.view.slot.ResultsSlotController;
import app.util2.Logger;
import app.widget.carousel.FeaturedCarouselPresenter;

import java.util.List;

import javax.inject.Inject;

public interface Template<T extends Content> extends GridContract {

    public interface TemplateLoadListener {
        void onError(Result result);

        void onLoaded(Template template);
    }

    public String getTemplateId();

    public void load(final TemplateLoadListener loadListener);

    /**
     * The grid options the template's content is laid out with.
     */
    public GridOptions getRenderer();

    /**
     * Template used when no concrete template matches the page.
     */
    static public class NullTemplate implements Template {

        @Override
        public void bind(GridHost host, ContentView.ContentListener listener) {
            Logger.info("No template available to render.");
        }

        @Override
        public GridOptions getRenderer() {
            return new GridOptions();
        }

        @Override
        public void clear() {
            Logger.info("Not implemented.");
        }

        @Override
        public void load(TemplateLoadListener loadListener) {
            Logger.warn("No template available to load.");
            // onLoaded runs synchronously with this fallback, so the listener must not be null.
            loadListener.onLoaded(this);
        }


        @Override
        public String getTemplateId() {
            // Every NullTemplate shares this fixed id.
            return "undefined";
        }

        @Override
        public void refresh(GridHost host) {
            Logger.info("No template available to update.");
        }
    }


    /**
     * Template factory that creates templates from page metadata
     */
    static public class TemplateFactory {

        public final Context context;
        public final PresenterFactory rendererFactory;

        @Inject
        public TemplateFactory(final Context context, final ContentSource contentSource, final PresenterFactory controllerFactory){
            this.context = context;
            this.rendererFactory = controllerFactory;
        }

        /**
         * Create template for first slot in session
         * @param session session whose first page is used
         * @return template instance
         */
        public Template createFor(final Session session) {
            Page page = null;
            List<Page> elements = session.getPages();
            // A null or empty page list leaves page null, which createForElement turns into a
            // NullTemplate.
            if ( elements != null && elements.size() > 0){
                page = session.getPages().get(0);
            }
            return createForElement(session, page);
        }

        /**
         * Factory using concrete type to create presenters
         * @param session application state
         * @param page metadata
         * @return presenter for element
         */
        public Template createForElement(final Session session, final Page page){
            Template template = null;

            if ( page != null){

                String type  = page.getTemplate();

                // The first matching check wins, so a type that several checks accept becomes a
                // results list before a main slot, and a main slot before a spotlight.
                if (ResultsSlotController.isResultsList(type)) {
                    template = new ResultsSlotController(context, page, rendererFactory);
                } else if (MainSlotPresenter.isMainSlot(type)) {
                    template = MainSlotPresenter.create(context, page, rendererFactory);
                } else if (FeaturedCarouselPresenter.isSpotlight(type)) {
                    // The spotlight carousel is built without the presenter factory.
                    template = new FeaturedCarouselPresenter(context, page);
                }
            }

            // Covers both a null page and a type that no check accepted.
            if (template == null) {
                template = new Template.NullTemplate();
            }
            return template;
        }
    }
}
