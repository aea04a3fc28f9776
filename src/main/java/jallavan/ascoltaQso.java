package jallavan;

/**
 * Ascolto del QSO: formModifica ne crea una e non chiama nulla, l'ascolto lo fanno AudioPlayer e
 * PlayingTimer.
 */
public class ascoltaQso {
}
