// Photoshop-style blend and adjustment functions shared by the GLFilterPhotoshop filters.
// No main function: GLFilterPhotoshop puts this between "precision highp float;" and a filter body.

float Lum(vec3 color)
{
    return dot(color, vec3(0.2125, 0.7154, 0.0721));
}

vec3 BlendMultiply(vec3 base, vec3 blend)
{
    return base * blend;
}

vec3 BlendScreen(vec3 base, vec3 blend)
{
    return 1.0 - (1.0 - base) * (1.0 - blend);
}

vec3 BlendOverlay(vec3 base, vec3 blend)
{
    return mix(2.0 * base * blend, 1.0 - 2.0 * (1.0 - base) * (1.0 - blend), step(0.5, base));
}

vec3 BlendSoftLight(vec3 base, vec3 blend)
{
    return (1.0 - 2.0 * blend) * base * base + 2.0 * blend * base;
}

// Contrast, saturation and brightness as factors, 1.0 leaving the colour as it is.
vec3 ContrastSaturationBrightness(vec3 color, float con, float sat, float brt)
{
    vec3 bright = color * brt;
    vec3 saturated = mix(vec3(Lum(bright)), bright, sat);
    return mix(vec3(0.5), saturated, con);
}

// Darkens towards the corners; amount 0.0 leaves the colour, 1.0 turns the corners black.
vec3 Vignette(vec3 color, vec2 coord, float amount)
{
    return color * (1.0 - amount * smoothstep(0.3, 0.75, distance(coord, vec2(0.5))));
}
