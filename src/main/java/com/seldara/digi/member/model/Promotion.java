package com.seldara.digi.member.model;

/**
 * Content of the active-promotion answer (CommonAPI). No existing caller reads a field.
 */
public class Promotion {
}
