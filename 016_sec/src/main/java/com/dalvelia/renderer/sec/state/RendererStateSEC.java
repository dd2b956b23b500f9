package com.dalvelia.renderer.sec.state;

import com.dalvelia.renderer.img.state.RendererState;

/**
 * Conserve l'état d'un rendu MPR épais.
 * On y ajoute l'info relative à l'épaisseur et à son mode de projection.
 */
public class RendererStateSEC extends RendererState {

    // EPAISSEUR INITIALE RECOMMANDEE
    /**
     * Epaisseur par défaut en mm
     */
    static public final int defaultThickness = 10;
    /**
     * Mode par défaut
     */
    static public final String defaultMode = "MIP";

    /**
     * The int is widened to double in the comparisons, so 50.0 is the inclusive upper bound.
     */
    protected final int maximumThickness = 50;

    /**
     * Epaisseur en mm
     */
    protected double thickness;

    /**
     * Epaisseur initiale en mm
     */
    protected double initialThickness;

    /**
     * Type de projection (MIP ou minIP)
     * Sera écrasé par resetMode();
     */
    protected String mode = "";

    /**
     * Type de projection initiale (MIP ou minIP)
     */
    protected String initialMode = "";

    /**
     * Défini l'épaisseur en mm. L'épaisseur est bornée entre 0 et 50mm.
     */
    public void setThickness(double newThickness) {
        // Clamps into [0, maximumThickness]; 72.5 becomes 50 and -3 becomes 0 before the
        // comparison below.
        if (newThickness > maximumThickness) {
            newThickness = maximumThickness;
        } else if (newThickness < 0) {
            newThickness = 0;
        }
        // The ticketPix counter moves only on a real change, so setting the same value twice
        // leaves it alone; for example 60 then 80 both clamp to 50 and bump it once.
        if (this.thickness != newThickness) {
            this.ticketPix++;
            this.thickness = newThickness;
        }
    }

    /**
     * Défini l'épaisseur en mm (via {@link #setThickness(double)}) ainsi que l'épaisseur initiale
     */
    public void setInitialThickness(double thickness) {
        // Only the upper bound is clamped and reported here. A negative value is kept as the
        // initial thickness, while setThickness still stores 0 as the current thickness.
        if (thickness > maximumThickness) {
            this.initialThickness = maximumThickness;
            System.err.println("Maximum MPR thickness exceeded. MPR thickness set to " + maximumThickness + "mm ");
        } else {
            this.initialThickness = thickness;
        }
        setThickness(this.initialThickness);
    }

    /**
     * Retourne l'épaisseur en mm de la tranche épaisse
     */
    public double getThickness() {
        return this.thickness;
    }

    /**
     * Force le type de projection.
     * La modification est ignorée si la projection indiquée est la même que celle en cours
     * pour ne pas altérer inutilement le ticketPix.
     */
    public void setThicknessMode(String mode) {
        if (!this.mode.equals(mode)) {
            this.ticketPix++;
            this.mode = mode;
        }
    }

    /**
     * Défini le mode d'épaisseur (via {@link #setThicknessMode(String)}) ainsi que le mode initial d'épaisseur
     */
    public void setInitialThicknessMode(String mode){
        // initialMode must be assigned first because resetMode reads it. The ticketPix counter
        // then moves only if this differs from the current mode.
        this.initialMode = mode;
        resetMode();
    }

    /**
     * Retourne le mode de l'épaisseur
     */
    public String getThicknessMode() {
        return this.mode;
    }

    /**
     * Equivalent à un appel à {@link #setThickness(double)} : affecte l'épaisseur initiale.
     */
    public void resetThickness() {
        setThickness(this.initialThickness);
    }

    /**
     * Equivalent à un appel à {@link #setThicknessMode(String)} : affecte la projection initiale.
     */
    public void resetMode() {
        setThicknessMode(this.initialMode);
    }
}
