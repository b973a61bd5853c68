package edu.tellavik.connjur.wb.event;

import java.util.EventListener;

/**
 * Listens to a Portfolio.
 */
public interface PortfolioListener extends EventListener {
    void portfolioChanged(PortfolioEvent event);
}
