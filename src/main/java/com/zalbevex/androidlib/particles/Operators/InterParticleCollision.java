package com.zalbevex.androidlib.particles.Operators;

import com.zalbevex.androidlib.particles.Operator;

public class InterParticleCollision extends Operator { 

}
