package app.model;

/**
 * A home card handed out by CardProvider.
 */
public class Card {
}
