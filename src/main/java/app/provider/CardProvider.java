/*
 * Declares a source of Card values: one featured card, and items fetched with a load-more flag.
 */
package app.provider;

import app.model.Card;

public interface CardProvider {
    Card getFeatured();
    Card getItems(boolean loadMore);
}
