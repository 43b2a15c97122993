/*
 * Carries a reflective Type to the JSON parser, so the payload's target type survives generic
 * erasure.
 */
package com.example.game.network.entiy

import java.lang.reflect.Type

/**
 * The type a reply's payload is parsed into. Built from a Class, or from a Type for generic payloads
 * (the type argument then has to be written out: `ModulesClazz<List<X>>(type)`).
 */
class ModulesClazz<T>(val type: Type) {
    constructor(clazz: Class<T>) : this(clazz as Type)
}
